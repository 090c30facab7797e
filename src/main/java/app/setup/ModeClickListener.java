/*
 * Click listener for a source mode button that forwards its captured mode, selection holder, URL
 * input, custom URL cache, the four mode buttons and the activity to
 * SetupActivity.applySourceSelection, always with the final flag true. The listener holds no state
 * of its own; any change lands in the ObjectRef holders and views it was given.
 */
package app.setup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core.NullChecks;

import kotlin.jvm.internal.Ref.ObjectRef;

import uk.co.calvenix.tv.SetupActivity;

public final class ModeClickListener implements View.OnClickListener {
    public final String mode;
    /**
     * Holder passed by reference, so a selection changed by applySourceSelection is seen by anyone
     * else holding the same ObjectRef.
     */
    public final ObjectRef selectedMode;

    public final EditText urlInput;

    /**
     * Passed through unchanged to applySourceSelection, which may read or replace the value it
     * holds.
     */
    public final ObjectRef customUrlCache;

    public final TextView btnProd1;

    public final TextView btnProd2;

    public final TextView btnUat;

    public final TextView btnCustom;

    public final SetupActivity activity;

    public ModeClickListener(String mode, ObjectRef selectedMode, EditText urlInput, ObjectRef customUrlCache, TextView btnProd1, TextView btnProd2, TextView btnUat, TextView btnCustom, SetupActivity activity) {
        this.mode = mode;
        this.selectedMode = selectedMode;
        this.urlInput = urlInput;
        this.customUrlCache = customUrlCache;
        this.btnProd1 = btnProd1;
        this.btnProd2 = btnProd2;
        this.btnUat = btnUat;
        this.btnCustom = btnCustom;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each captured value is checked by NullChecks.checkNotNull under its captured name before
        // the call.
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        String mode = this.mode;
        NullChecks.checkNotNull("$mode", mode);
        ObjectRef selectedMode = this.selectedMode;
        NullChecks.checkNotNull("$selectedMode", selectedMode);
        EditText urlInput = this.urlInput;
        NullChecks.checkNotNull("$urlInput", urlInput);
        ObjectRef customUrlCache = this.customUrlCache;
        NullChecks.checkNotNull("$customUrlCache", customUrlCache);
        TextView btnProd1 = this.btnProd1;
        NullChecks.checkNotNull("$btnProd1", btnProd1);
        TextView btnProd2 = this.btnProd2;
        NullChecks.checkNotNull("$btnProd2", btnProd2);
        TextView btnUat = this.btnUat;
        NullChecks.checkNotNull("$btnUat", btnUat);
        TextView btnCustom = this.btnCustom;
        NullChecks.checkNotNull("$btnCustom", btnCustom);
        SetupActivity activity = this.activity;
        NullChecks.checkNotNull("this$0", activity);
        // The mode string goes after the activity, and true is passed for every click.
        SetupActivity.applySourceSelection(selectedMode, urlInput, customUrlCache, btnProd1, btnProd2, btnUat, btnCustom, activity, mode, true);
    }
}
