package com.cytenor.ui.shell;

/** A command the shell window asks the application to run. */
public enum ShellCommand {
}
