/*
 * Writes log lines through Android's Log under the fixed tag "SicApp". The constructor builds a
 * base message once. info, warn and error each append the call's tokens to that base and log the
 * result at their level. Only the constructors assign the base.
 */
package com.seldanor.sicapp;

import android.util.Log;

public class AppLogger {

    private String tag = "SicApp";
    private String message = "";

    public AppLogger(final String prefix) {
        this.message = prefix;
    }

    /**
     * With tokens ("A", "B") the base becomes "A -> B". A null array leaves the base empty.
     */
    public AppLogger(String... tokens) {
        if (tokens != null) {
            for(int i=0; i<tokens.length; i++) {
                if (i != 0) {
                    this.message += " -> ";
                }
                this.message += tokens[i];
            }
        }
    }

    /**
     * Every token, the first included, gets a leading " -> ". Base "X" with ("f", "m") gives "X ->
     * f -> m". A null array yields an empty message and drops the base too, while a call with no
     * arguments logs the base alone.
     */
    private String buildMessage(String... tokens) {
        String message = this.message;
        if (tokens == null) {
            message = "";
        } else {
            for(int i=0; i<tokens.length; i++) {
                message += " -> " + tokens[i];
            }
        }
        return message;
    }

    public void info(String... tokens) {
        Log.i(this.tag, this.buildMessage(tokens));
    }
    public void warn(String... tokens) {
        Log.w(this.tag, this.buildMessage(tokens));
    }
    public void error(String... tokens) {
        Log.e(this.tag, this.buildMessage(tokens));
    }
}
