/*
 * Subclass of Message that adds no fields or behavior of its own.
 */
package qsbk.app.werewolf.model;

public class ExitMessage extends Message {
}
