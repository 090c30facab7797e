/*
 * Routes orientation and scale option clicks to SetupActivity. Each click casts its fields, checks
 * them with NullChecks.checkNotNull under their captured names, then calls
 * updateOrientationSelection or updateScaleSelection with the holder, activity, button map and
 * value. The listener keeps no state of its own; any change goes through the ObjectRef holder and
 * map it was given.
 */
package app.setup;

import android.view.View;

import core.NullChecks;
import java.util.Map;

import kotlin.jvm.internal.Ref.ObjectRef;

import uk.co.calvenix.tv.SetupActivity;

/**
 * One listener class serves two roles, and kind decides how the four untyped fields are cast.
 * Kinds 0 and 1 take a value string, an ObjectRef holding the selection, the activity and a button
 * map.
 */
public final class SetupOptionClickListener implements View.OnClickListener {

    /**
     * The option value, passed as the last argument of the update call.
     */
    public final Object first;

    /**
     * ObjectRef holding the current selection, passed by reference so the update call can change
     * it.
     */
    public final Object second;

    /**
     * The SetupActivity handed to the static update methods.
     */
    public final Object third;

    /**
     * Map of option buttons, passed on to the update call.
     */
    public final Object fourth;

    // 0: orientation option, 1: scale option.
    public final int kind;

    public SetupOptionClickListener(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A kind other than 0 or 1 matches no case, so the click is ignored.
        switch (this.kind) {
            case 0:
                String value = (String) this.first;
                ObjectRef selectedOrientation = (ObjectRef) this.second;
                SetupActivity activity = (SetupActivity) this.third;
                Map orientationButtons = (Map) this.fourth;
                int defaultIndex = SetupActivity.DEFAULT_INDEX;
                NullChecks.checkNotNull("$value", value);
                NullChecks.checkNotNull("$selectedOrientation", selectedOrientation);
                NullChecks.checkNotNull("this$0", activity);
                NullChecks.checkNotNull("$orientationButtons", orientationButtons);
                SetupActivity.updateOrientationSelection(selectedOrientation, activity, orientationButtons, value);
                return;
            case 1:
                String scaleValue = (String) this.first;
                ObjectRef selectedScale = (ObjectRef) this.second;
                SetupActivity scaleActivity = (SetupActivity) this.third;
                Map scaleButtons = (Map) this.fourth;
                int scaleIndex = SetupActivity.DEFAULT_INDEX;
                NullChecks.checkNotNull("$value", scaleValue);
                NullChecks.checkNotNull("$selectedScale", selectedScale);
                NullChecks.checkNotNull("this$0", scaleActivity);
                NullChecks.checkNotNull("$scaleButtons", scaleButtons);
                SetupActivity.updateScaleSelection(selectedScale, scaleActivity, scaleButtons, scaleValue);
                return;
        }
    }
}
