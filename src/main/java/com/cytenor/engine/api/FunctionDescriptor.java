package com.cytenor.engine.api;

import java.util.Set;

/** A function the search may use in formulas. */
public record FunctionDescriptor(
        String id,
        String symbol,
        String displayName,
        String description,
        String categoryId,
        String categoryDisplayName,
        String domainRestrictions,
        Set<String> exporterNames,
        int defaultComplexity,
        boolean defaultEnabled) {
}
