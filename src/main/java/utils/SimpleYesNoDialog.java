/*
 * Shows a DialogFragment built on an AlertDialog. Callers set the title, message, button labels,
 * cancel behaviour and an attached payload through chained setters before the dialog is shown.
 * onCreateDialog fills in default labels for any left unset. It then adds one button per entry of
 * the buttons array and routes each click to the matching PublishAnswer callback, passing the
 * fragment so the handler can read getData(). Unless setButtonsListener is called, only an OK
 * button appears and its click shows a Toast.
 */
package utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.Toast;

public class SimpleYesNoDialog extends DialogFragment
{
    private String title = "Title";
    private String message = "Message";
    /**
     * A null label means the default is filled in by onCreateDialog, so labels set after the
     * dialog is created have no effect.
     */
    private String okButton = null;
    private String cancelButton = null;
    private String neutralButton = null;

    /**
     * Opaque payload that travels with the dialog; answer callbacks receive the fragment and can
     * read it back through getData().
     */
    private Object data = null;

    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private Dialog dialog;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;

    /**
     * Chooses which buttons appear; entries of the same kind just set that slot again with the
     * same label and handler.
     */
    Button[] buttons = {Button.OK};
    PublishAnswer answerListener = new XPublishAnswer();

    public SimpleYesNoDialog()
    {
        setButtonsListener(new Button[]{Button.OK}, answerListener);
    }

    public SimpleYesNoDialog setXCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    public SimpleYesNoDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public Object getData()
    {
        return data;
    }

    public SimpleYesNoDialog setData(Object data)
    {
        this.data = data;
        return this;
    }

    public SimpleYesNoDialog setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public SimpleYesNoDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public SimpleYesNoDialog setOkButton(String okButton)
    {
        this.okButton = okButton;
        return this;
    }

    public SimpleYesNoDialog setCancelButton(String cancelButton)
    {
        this.cancelButton = cancelButton;
        return this;
    }

    public SimpleYesNoDialog setNeutralButton(String neutralButton)
    {
        this.neutralButton = neutralButton;
        return this;
    }

    /**
     * The array must not be null, because onCreateDialog iterates it.
     */
    public SimpleYesNoDialog setButtonsListener(Button[] buttons, PublishAnswer answerListener)
    {
        this.answerListener = answerListener;
        this.buttons = buttons;
        return this;
    }

    /**
     * Maps each requested button onto the builder's fixed positive, negative or neutral slot, so
     * the array order does not change where buttons appear.
     */
    private void XsetButtonsListener()
    {
        for (Button button : buttons) {
            switch (button) {

                case OK:
                    builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            answerListener.onPositive(SimpleYesNoDialog.this);
                        }
                    });
                    break;
                case CANCEL:
                    builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            answerListener.onNegative(SimpleYesNoDialog.this);
                        }
                    });
                    break;
                case NEUTRAL:
                    builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            answerListener.onNeutral(SimpleYesNoDialog.this);
                        }
                    });
                    break;

            }
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder is rebuilt on each call, so setter values are read again whenever the
        // fragment recreates its dialog.
        builder = new AlertDialog.Builder(getActivity());

        inflater = getActivity().getLayoutInflater();
        // Defaults are resolved here rather than in the fields, because platform strings need the
        // attached activity's resources.
        if (okButton == null)
            okButton = getActivity().getResources().getString(android.R.string.ok);
        if (cancelButton == null)
            cancelButton = getActivity().getResources().getString(android.R.string.cancel);
        if (neutralButton == null)
            neutralButton = "Ignore";

        // Cancelability is set on both the fragment and the builder, so back-key handling matches
        // whichever one the framework consults.
        setCancelable(cancelable);
        builder.setCancelable(cancelable).setTitle(title).setMessage(message);
        XsetButtonsListener();

        dialog = builder.create();
        // The outside-touch option is applied to the created dialog, because the builder has no
        // setter for it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        return dialog;
    }

    /**
     * Every callback is an empty no-op, so a subclass overrides only the answers it needs.
     */
    public static class PublishAnswer
    {
        public void onPositive(DialogFragment dialog) {}

        public void onNegative(DialogFragment dialog) {}

        public void onNeutral(DialogFragment dialog) {}
    }

    public enum Button {OK, CANCEL, NEUTRAL}

    /**
     * Default listener; it uses the enclosing fragment's context for its Toasts.
     */
    private class XPublishAnswer extends PublishAnswer
    {
        @Override
        public void onPositive(DialogFragment dialog)
        {
            Toast.makeText(getContext(), "Computer says ... yes ???", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNegative(DialogFragment dialog)
        {
            Toast.makeText(getContext(), "Computer says NO !!!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNeutral(DialogFragment dialog)
        {
            Toast.makeText(getContext(), "Computer says ... dunno ...", Toast.LENGTH_SHORT).show();
        }
    }

}
