package app.setup;

import android.view.View;

import collect.OptionValues;

import common.Checks;
import common.DialogBinder;
import common.DialogHolder;
import common.ModeOption;

import config.PlaybackConfig;
import config.PlaybackConfigBuilder;

import java.util.Map;

import media.BaseOptionsHolder;
import media.OptionEntry;
import media.OptionKey;
import media.OptionsHolder;

import playback.PlayerController;

import ref.ObjectRef;

import uk.co.calvenix.tv.SetupActivity;

/**
 * One listener class serves three roles, and kind decides how the four untyped fields are cast.
 * Kinds 0 and 1 take a value string, an ObjectRef holding the selection, the activity and a button
 * map. Any other kind takes a dialog holder, options holder, option key and mode option.
 */
public final class SetupOptionClickListener implements View.OnClickListener {

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    // 0: orientation option, 1: scale option, otherwise a dialog entry.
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
        switch (this.kind) {
            case 0:
                String value = (String) this.first;
                ObjectRef selectedOrientation = (ObjectRef) this.second;
                SetupActivity activity = (SetupActivity) this.third;
                Map orientationButtons = (Map) this.fourth;
                int defaultIndex = SetupActivity.DEFAULT_INDEX;
                Checks.checkNotNull("$value", value);
                Checks.checkNotNull("$selectedOrientation", selectedOrientation);
                Checks.checkNotNull("this$0", activity);
                Checks.checkNotNull("$orientationButtons", orientationButtons);
                // All four captured fields are checked for null at click time, not at
                // construction.
                SetupActivity.updateOrientationSelection(selectedOrientation, activity, orientationButtons, value);
                return;
            case 1:
                String scaleValue = (String) this.first;
                ObjectRef selectedScale = (ObjectRef) this.second;
                SetupActivity scaleActivity = (SetupActivity) this.third;
                Map scaleButtons = (Map) this.fourth;
                int scaleIndex = SetupActivity.DEFAULT_INDEX;
                Checks.checkNotNull("$value", scaleValue);
                Checks.checkNotNull("$selectedScale", selectedScale);
                Checks.checkNotNull("this$0", scaleActivity);
                Checks.checkNotNull("$scaleButtons", scaleButtons);
                SetupActivity.updateScaleSelection(selectedScale, scaleActivity, scaleButtons, scaleValue);
                return;
            default:
                DialogHolder dialogHolder = (DialogHolder) this.first;
                OptionsHolder optionsHolder = (OptionsHolder) this.second;
                OptionKey optionKey = (OptionKey) this.third;
                ModeOption intent = (ModeOption) this.fourth;
                dialogHolder.getClass();
                BaseOptionsHolder baseOptionsHolder = (BaseOptionsHolder) optionsHolder;
                // When the holder does not support 29, nothing changes and the dialog stays open.
                if (baseOptionsHolder.supports(29)) {
                    // Any BaseOptionsHolder supporting 29 is assumed to be a PlayerController; any
                    // other type throws ClassCastException.
                    PlayerController playerController = (PlayerController) baseOptionsHolder;
                    PlaybackConfig playbackConfig = playerController.getConfig();
                    playbackConfig.getClass();
                    // A new config is built from the current one plus this entry and label, then
                    // replaces it whole. The current config object is left untouched.
                    PlaybackConfigBuilder configBuilder = new PlaybackConfigBuilder(playbackConfig);
                    configBuilder.addEntry(new OptionEntry(optionKey, OptionValues.of(intent.index)));
                    configBuilder.setLabel(intent.group.source.type);
                    playerController.setConfig(new PlaybackConfig(configBuilder));
                    DialogBinder dialogBinder = (DialogBinder) dialogHolder;
                    // Only a binder of kind 0 stores the chosen name in slot 1 of its option
                    // values.
                    switch (dialogBinder.kind) {
                        case 0:
                            dialogBinder.settings.options.values[1] = intent.name;
                            break;
                        default:
                            break;
                    }
                    // Dismissed only after the new config is set.
                    dialogHolder.binding.dialog.dismiss();
                }
                return;
        }
    }
}
