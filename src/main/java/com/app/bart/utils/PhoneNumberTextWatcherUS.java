/*
 * Formats an EditText as a US phone number in groups of three, three and the rest, separated by
 * hyphens, rebuilding the whole text on each single-character insert or delete. onTextChanged
 * strips existing hyphens, splits the digits into area code, middle three and the rest, writes the
 * joined result back and places the cursor. The watcher removes itself before setText and re-adds
 * itself afterwards so its own change does not re-enter onTextChanged. Pastes, replacements and
 * multi-character deletions match neither branch and are left as typed.
 */
package com.app.bart.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneNumberTextWatcherUS implements TextWatcher {
    private static final String TAG = "PhoneNumberTextWatcher";

    private EditText editText;

    public PhoneNumberTextWatcherUS(EditText editText) {
        super();
        this.editText = editText;
    }


    public void afterTextChanged(Editable s) {
    }


    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String areaCode = "";
        String middleTerm = "";
        String terminalSequence = "";

        // Only a single inserted character matches this branch.
        if (before == 0 && count == 1) {

            String originalString = s.toString();
            if (originalString != null && originalString.length() > 0) {

                originalString = originalString.replace("-", "");

                // Area code
                if (originalString.length() >= 3) {
                    // E.g. "555-1234" strips to "5551234", which splits into "555", "123" and "4"
                    // and is rebuilt as "555-123-4".
                    areaCode = originalString.substring(0, 3);
                } else if (originalString.length() < 3) {
                    areaCode = originalString.substring(0, originalString.length());
                }


                // Middle 3 digits
                if (originalString.length() >= 6) {
                    middleTerm = originalString.substring(3, 6);
                    terminalSequence = originalString.substring(6, originalString.length());

                } else if (originalString.length() > 3 && originalString.length() < 6) {
                    middleTerm = originalString.substring(3, originalString.length());
                }


                StringBuffer phoneNumberBuffer = new StringBuffer();
                if (areaCode != null && areaCode.length() > 0) {
                    phoneNumberBuffer.append(areaCode);
                }
                if (middleTerm != null && middleTerm.length() > 0) {
                    phoneNumberBuffer.append("-");
                    phoneNumberBuffer.append(middleTerm);
                }
                if (terminalSequence != null && terminalSequence.length() > 0) {
                    phoneNumberBuffer.append("-");
                    phoneNumberBuffer.append(terminalSequence);
                }

                editText.removeTextChangedListener(this);
                editText.setText(phoneNumberBuffer.toString());

                int pos = start;

                // Typing at index 3 or 7 is where a hyphen gets inserted before the new digit, so
                // the cursor moves two places; e.g. "555" plus "1" at 3 becomes "555-1" with the
                // cursor at 5.
                if (pos == 3 || pos == 7) {
                    pos = start + 2;
                } else {
                    pos = start + 1;
                }

                // The cursor is clamped to the text length.
                if (pos <= editText.getText().toString().length()) {
                    editText.setSelection(pos);
                } else {
                    editText.setSelection(editText.getText().toString().length());

                }

                editText.addTextChangedListener(this);

            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }

        // Only a single deleted character matches this branch.
        if (before == 1 && count == 0) {
            String originalString = s.toString();

            if (originalString != null && originalString.length() > 0) {

                originalString = originalString.replace("-", "");

                // In "555-123-4567" indices 3 and 7 hold hyphens, so deleting there removed a
                // hyphen; the digit before it is dropped as well, or regrouping would just put the
                // hyphen back. At 7 one earlier hyphen is gone from the stripped string, hence
                // start - 2: "555-123-4" with its hyphen at 7 deleted strips to "5551234", loses
                // index 5 and becomes "555-124".
                if (start == 3) {
                    originalString = removeCharAt(originalString, start - 1, s.toString().length() - 1);
                } else if (start == 7) {
                    originalString = removeCharAt(originalString, start - 2, s.toString().length() - 2);
                }

                // Area code
                if (originalString.length() >= 3) {
                    areaCode = originalString.substring(0, 3);
                } else if (originalString.length() < 3) {
                    areaCode = originalString.substring(0, originalString.length());
                }


                // Middle 3 digits
                if (originalString.length() >= 6) {
                    middleTerm = originalString.substring(3, 6);
                    terminalSequence = originalString.substring(6, originalString.length());

                } else if (originalString.length() > 3 && originalString.length() < 6) {
                    middleTerm = originalString.substring(3, originalString.length());
                }


                StringBuffer phoneNumberBuffer = new StringBuffer();
                if (areaCode != null && areaCode.length() > 0) {
                    phoneNumberBuffer.append(areaCode);
                }
                if (middleTerm != null && middleTerm.length() > 0) {
                    phoneNumberBuffer.append("-");
                    phoneNumberBuffer.append(middleTerm);
                }
                if (terminalSequence != null && terminalSequence.length() > 0) {
                    phoneNumberBuffer.append("-");
                    phoneNumberBuffer.append(terminalSequence);
                }

                editText.removeTextChangedListener(this);
                editText.setText(phoneNumberBuffer.toString());

                int pos = start;

                // After a hyphen deletion the cursor steps back one place; otherwise it stays at
                // start.
                if (pos == 3 || pos == 7) {
                    pos = start - 1;
                }

                if (pos <= editText.getText().toString().length()) {
                    editText.setSelection(pos);
                } else {
                    editText.setSelection(editText.getText().toString().length());

                }

                editText.addTextChangedListener(this);

            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }
    }

    /**
     * Returns s without the character at pos when sSize > pos, otherwise only its first pos
     * characters; e.g. ("5551", 2, 3) gives "551".
     */
    public static String removeCharAt(String s, int pos, int sSize) {
        return s.substring(0, pos)
                + (sSize > pos ? s.substring(pos + 1) : "");
    }

}
