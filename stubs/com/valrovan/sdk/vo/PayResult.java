/*
 * Stand-in for the fusion host's PayResult: what a finished payment tells the game.
 */
package com.valrovan.sdk.vo;

public class PayResult {

    private long amount;
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }

    @Override
    public String toString() {
        return "PayResult{amount=" + amount + ", payIdentify=" + payIdentify + "}";
    }
}
