package com.tormetra.jcf.utilities.context;

import java.util.logging.SimpleFormatter;

/**
 * The console formatter that the test configuration's logging.config names.
 */
public class TestFormatter extends SimpleFormatter {
}
