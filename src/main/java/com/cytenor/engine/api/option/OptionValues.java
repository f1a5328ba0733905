package com.cytenor.engine.api.option;

/** The values set for a group of options. */
public final class OptionValues {
}
