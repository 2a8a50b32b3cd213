/*
 * Shows a message with four buttons and records which one ended the dialog. Each button's listener
 * stores its own label in selectedAnswer and then calls bQ. A caller reads getSelectedAnswer
 * afterwards and gets "Yes", "Yes to All", "No" or "No to All", or null when no button was
 * pressed.
 */
package com.alrero.mobile.dialog;

import com.codename1.q.aj;
import com.codename1.q.d_2;
import com.codename1.q.n;

public class OverwriteDialog extends n {

    private String selectedAnswer;
    private String message;

    public OverwriteDialog(String title, String msg) {
        super(title);
        message = msg;

        // message must be assigned before this call, because buildLayout reads it for the text
        // area.
        buildLayout();
    }

    private void buildLayout() {
        this.a(new com.codename1.q.e.b_2(2));

        aj textbody = new aj(message, 10);
        textbody.d_("DialogBody");
        textbody.c(false);
        this.a(textbody);

        d_2 yesButton = new d_2("Yes");
        yesButton.a(new com.codename1.q.b.b_2() {
            @Override
            public void a(com.codename1.q.b.a_2 evt) {
                selectedAnswer = "Yes";
                bQ();
            }
        });
        
        d_2 yesToAllButton = new d_2("Yes to All");
        yesToAllButton.a(new com.codename1.q.b.b_2() {
            @Override
            public void a(com.codename1.q.b.a_2 evt) {
                selectedAnswer = "Yes to All";
                bQ();
            }
        });
        
        d_2 noButton = new d_2("No");
        noButton.a(new com.codename1.q.b.b_2() {
            @Override
            public void a(com.codename1.q.b.a_2 evt) {
                selectedAnswer = "No";
                bQ();
            }
        });
        
        d_2 noToAllButton = new d_2("No to All");
        noToAllButton.a(new com.codename1.q.b.b_2() {
            @Override
            public void a(com.codename1.q.b.a_2 evt) {
                selectedAnswer = "No to All";
                bQ();
            }
        });

        this.a(yesButton);
        this.a(yesToAllButton);
        this.a(noButton);
        this.a(noToAllButton);
    }

    /**
     * The values are exactly the button labels, so callers must compare against those strings
     * verbatim.
     */
    public String getSelectedAnswer() {
        return selectedAnswer;
    }

}
