/*
 * Marker message with no fields of its own; only its class carries meaning.
 */
package qsbk.app.werewolf.model;

public class MyDeathMessage extends BaseMessage {

}
