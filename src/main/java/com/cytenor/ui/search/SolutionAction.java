package com.cytenor.ui.search;

/** An action the user asks for on a solution. */
public enum SolutionAction {
}
