/*
 * Models a push payload: an aps object holding a push index and an alert with a title and body.
 * With no setters or constructors, only reflection fills the fields, so their names act as the
 * keys.
 */
package com.evmevik.smemoFree.data.gson;

public class ADItem {
    private APS aps;

    public APS getAps() {
        return aps;
    }

    public class APS {
        private ALERT alert;
        private String push_idx;

        public ALERT getAlert() {
            return alert;
        }

        public String getPush_idx() {
            return push_idx;
        }
    }

    public class ALERT {
        private String body;
        private String title;

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }
    }
}
