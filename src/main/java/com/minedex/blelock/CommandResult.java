package com.minedex.blelock;

/**
 * Mutable record shared by the steps of one operation; a later step overwrites values left by an
 * earlier one.
 */
class CommandResult {
    /**
     * -1 marks a field that no step has set. isSuccess holds only for status 0.
     */
    private int code = -1;
    private int extra = -1;
    private byte[] reply;
    private int status = -1;
    private String message;
    private byte[] payload;

    public CommandResult() {
    }

    public CommandResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Keeps the caller's array without copying, so later changes to it show through.
     */
    public void setReply(byte[] reply) {
        this.reply = reply;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isSuccess() {
        return this.status == 0;
    }

    public int getCode() {
        return code;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getMessage() {
        return message;
    }

    public int getExtra() {
        return extra;
    }

    public byte[] getReply() {
        return reply;
    }

    public byte[] getPayload() {
        return payload;
    }
}
