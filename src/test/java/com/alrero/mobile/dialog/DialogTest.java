/*
 * Each test shows a dialog on a background thread through CompletableFuture, while the test thread
 * presses a button with Ui.pressInDialog and then reads what the dialog call returned.
 * NetworkRetry.showInForeground must return true when its third argument's button is pressed and
 * false for the fourth. OverwriteDialog must return the label of whichever of its four buttons was
 * pressed.
 */
package com.alrero.mobile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.Ui;
import com.codename1.q.aj;
import com.codename1.q.n;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;

public class DialogTest {

    @Test
    public void aMessageDialogShowsItsTextsAndAnswersWhichButtonWasPressed() throws Exception {
        // The dialog call returns only after a button is pressed, so it runs off the test thread,
        // and answer.get then waits for that press to finish.
        CompletableFuture<Boolean> answer = CompletableFuture.supplyAsync(
                () -> NetworkRetry.showInForeground("Backup stopped", "A network problem", "Retry", "Cancel"));
        n dialog = Ui.pressInDialog("Retry");
        assertEquals("Backup stopped", dialog.getTitle());
        assertEquals("A network problem", ((aj) dialog.e(0)).getText());
        assertTrue(answer.get());

        answer = CompletableFuture.supplyAsync(() -> NetworkRetry.showInForeground("Error", "Gone", "OK", "Cancel"));
        Ui.pressInDialog("Cancel");
        assertFalse(answer.get());
    }

    @Test
    public void theOverwriteDialogAnswersTheLabelOfTheButtonPressed() throws Exception {
        // A new dialog is built for each label, so every answer starts from a fresh selection.
        for (String label : new String[]{"Yes", "Yes to All", "No", "No to All"}) {
            CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
                OverwriteDialog dialog = new OverwriteDialog("Overwrite", "IMG_1.jpg is already here");
                dialog.bO();
                return dialog.getSelectedAnswer();
            });
            Ui.pressInDialog(label);
            assertEquals(label, answer.get());
        }
    }
}
