/*
 * Parses a command string into public fields and an ActionType constant. The input can be a JSON
 * object or a fixed-width plain code. The constructor sets defaults, tries JSON first, and falls
 * back to positional parsing on a JSONException. It then maps the extracted command text to
 * actionType. Parse failures are swallowed, so every input yields an object, possibly still
 * UNKNOWN.
 */
package nl.melsano.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionCommand
{
    /**
     * Stays -1 when the key or digits are absent or are not a valid integer.
     */
    public int     isoNumber;
    public String  itemCode;
    /**
     * Only codes starting with "I" set pageNumber and subItemNumber.
     */
    public int     pageNumber;
    public int     actionType;
    public int     subItemNumber;

    public ActionCommand(String code) {
        actionType = ActionType.UNKNOWN;
        isoNumber = -1;
        String command = "";
        itemCode = "";
        pageNumber = -1;
        subItemNumber = -1;

        try {
            // JSON values are used only when all three keys are present. A non-numeric "iso-idt"
            // throws after command is already set, so actionType can still resolve while isoNumber
            // stays -1 and itemCode stays empty.
            JSONObject jObject = new JSONObject(code);
            if (jObject.has("action") &&
                jObject.has("iso-idt") &&
                jObject.has("item-cde")) {
                command = jObject.getString("action");
                isoNumber = Integer.valueOf(jObject.getString("iso-idt"));
                itemCode = jObject.getString("item-cde");
            }
        }
        catch (NumberFormatException e) {
        }
        catch (JSONException e) {
            // Not JSON: a plain code, either "I" + page number or a 4-character command + iso number (+ item code)
            try {
                if (code.startsWith("I")) {
                    // Characters 1 to 4 are the page, characters 5 to 8 are skipped, and the rest
                    // is the sub-item: "I0007ABCD12" gives page 7, sub-item 12. A too-short code
                    // throws, possibly after pageNumber is set, and command stays empty.
                    pageNumber = Integer.valueOf(code.substring(1, 5));
                    subItemNumber = Integer.valueOf(code.substring(9));
                    command = "navigation";
                }
                else {
                    String prefix = code.substring(0, 4);
                    isoNumber = Integer.valueOf(code.substring(4, 9));
                    // Only lengths 9 and 13 set the command; other lengths keep isoNumber but stay
                    // UNKNOWN. For example, "100%00042ABCD" gives HUNDRED_PERCENT, iso 42 and item
                    // code "ABCD".
                    switch (code.length()) {
                        case 9:
                            command = prefix;
                            break;
                        case 13:
                            itemCode = code.substring(9, 13);
                            command = prefix;
                            break;
                    }
                }
            }
            catch (Exception e2) {
            }
        }

        switch (command) {
            case "navigation":
            case "NAVI": {
                actionType = ActionType.NAVIGATE;
                break;
            }
            case "100%": {
                actionType = ActionType.HUNDRED_PERCENT;
                break;
            }
            // "0%" can only come from JSON, since a plain code always has a 4-character prefix.
            case "000%":
            case "0%": {
                actionType = ActionType.ZERO_PERCENT;
                break;
            }
        }
    }

    public static final class ActionType {
        public static final int UNKNOWN         = 1;
        public static final int NAVIGATE        = 2;
        public static final int HUNDRED_PERCENT = 3;
        public static final int ZERO_PERCENT    = 4;
        private static final int[] ALL = {UNKNOWN, NAVIGATE, HUNDRED_PERCENT, ZERO_PERCENT};

        public static int[] values() {
            // Returns a copy, so callers cannot alter the shared array.
            return ALL.clone();
        }

        protected ActionType() {
        }
    }

    @SuppressWarnings("unused")
    public final void setItemCode(String itemCode) {
        // Keeps itemCode non-null, matching the constructor's empty default.
        if (itemCode == null)
            this.itemCode = "";
        else
            this.itemCode = itemCode;
    }
}
