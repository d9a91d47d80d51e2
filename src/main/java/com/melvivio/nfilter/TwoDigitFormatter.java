package com.melvivio.nfilter;

import com.melvivio.nfilter.command.view.NFilterTO;

public class TwoDigitFormatter {
    /* Values below 10 get a prefix; larger values are written as they are.
     * @param code
     * @return
     */

    public String format(int code) {
        String code_name;

        if (code < 10) {
            code_name = NFilterTO.decodeString("") + code;
        } else {
            code_name = code + "";
        }

        return code_name;
    }
}
