package com.obvevex.ox.MultiChat.Multichat.Model;

/**
 * A chat row of the live chat screen; the screen keeps a list of them but reads no field of it.
 */
public class LiveChatModel {
}
