/*
 * Checks that a catalog built from one metric descriptor finds that descriptor by the string rmse
 * and returns an empty Optional for mae, a metric it was not given.
 */
package com.cytenor.engine.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CapabilityCatalogTest {
    @Test
    void findsAKnownMetricAndNotAnUnknownOne() {
        MetricDescriptor rmse = new MetricDescriptor("rmse", "RMSE", "root mean square error", Set.of(LearningTask.REGRESSION));
        CapabilityCatalog catalog = new CapabilityCatalog(List.of(rmse));

        assertEquals(Optional.of(rmse), catalog.findMetric("rmse"));
        assertTrue(catalog.findMetric("mae").isEmpty());
    }
}
