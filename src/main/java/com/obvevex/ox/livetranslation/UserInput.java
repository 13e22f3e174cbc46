package com.obvevex.ox.livetranslation;

/**
 * One listed text of the live translation screen; the flag tells whether it holds any words.
 */
public class UserInput {
    private final String inputString;

    public UserInput(String inputString) {
        this.inputString = inputString;
    }

    public String getInputString() {
        return inputString;
    }

    public boolean getInputFlag() {
        return inputString != null && !inputString.trim().isEmpty();
    }
}
