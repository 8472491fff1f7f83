/*
 * Factory for the messages the client sends. Most static methods fix a message type code and pass
 * the target seat as voteTo to the Message constructor. Messages that need no target are built as
 * plain BaseMessage objects with only a type. The black-marketeer and private-room prepare
 * messages come from their own subclasses.
 */
package qsbk.app.werewolf.model;

/**
 * 客户端投票消息
 */

public class VoteMsg extends Message {

    public VoteMsg() {
    }

    public VoteMsg(int type, int voteTo) {
        super(type, voteTo);
    }

    public static VoteMsg createWolfKillMessage(int voteTo) {
        // Codes used here: wolf kill 8, seer check 9, doctor save 10, doctor kill 12, hunter kill
        // 13, vote kill 26.
        return new VoteMsg(8, voteTo);
    }

    public static VoteMsg createSeerCheckMessage(int voteTo) {
        return new VoteMsg(9, voteTo);
    }

    public static VoteMsg createDoctorKillMessage(int voteTo) {
        return new VoteMsg(12, voteTo);
    }

    public static VoteMsg createDoctorSaveMessage(int voteTo) {
        return new VoteMsg(10, voteTo);
    }

    public static VoteMsg createVoteKillMessage(int voteTo) {
        return new VoteMsg(26, voteTo);
    }

    public static VoteMsg createHunterKillMessage(int voteTo) {
        return new VoteMsg(13, voteTo);
    }

    public static VoteMsg create(int type) {
        // Sends any type with target 0, for actions that name no seat.
        return new VoteMsg(type, 0);
    }

    public static VoteMsg createGameReadyMessage(int voteTo) {
        return new VoteMsg(36, voteTo);
    }

    public static VoteMsg createGuardProtectMessage(int voteTo) {
        return new VoteMsg(54, voteTo);
    }

    public static VoteMsg createToRunForSheriffMessage(int voteTo) {
        return new VoteMsg(56, voteTo);
    }

    public static VoteMsg createRunForSheriffVoteToMessage(int voteTo) {
        return new VoteMsg(58, voteTo);
    }

    public static VoteMsg createSheriffHandleBadgeVoteToMessage(int voteTo) {
        return new VoteMsg(64, voteTo);
    }

    public static BaseMessage createWolfSuicideMessage() {
        // Type 68 as a plain BaseMessage, separate from the type 31 that SuicideMsg.create uses.
        return new BaseMessage(68);
    }

    public static VoteMsg createBlackMarketeerVoteToMessage(int voteTo, String gift) {
        // Returned as VoteMsg, but built by BlackMarketeerVoteMsg, which fixes type 85 and adds
        // the gift.
        return new BlackMarketeerVoteMsg(voteTo, gift);
    }

    public static BaseMessage createPrivateRoomPrepareMessage(boolean ready) {
        // The ready flag is passed to PrivateRoomPrepareMessage; the exit, delete and start
        // messages below carry only types 98, 105 and 100.
        return new PrivateRoomPrepareMessage(ready);
    }

    public static BaseMessage createPrivateRoomExitMessage() {
        return new BaseMessage(98);
    }

    public static BaseMessage createPrivateRoomDeleteMessage() {
        return new BaseMessage(105);
    }

    public static BaseMessage createPrivateRoomStartGameMessage() {
        return new BaseMessage(100);
    }
}
