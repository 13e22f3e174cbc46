package com.obvevex.ox.livetranslation;

/**
 * One listed text of the live translation screen; the flag tells whether it holds any words.
 */
public class UserInput {
    private final String inputString;
    private final boolean inputFlag;

    public UserInput(String inputString) {
        this.inputString = inputString;
        this.inputFlag = inputString != null && !inputString.trim().isEmpty();
    }

    public String getInputString() {
        return inputString;
    }

    public boolean getInputFlag() {
        return inputFlag;
    }
}
