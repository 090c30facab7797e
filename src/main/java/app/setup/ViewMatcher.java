/*
 * Predicate over views, with one shared instance for each kind. Kind 0 matches a Button whose text
 * contains "ACTIVATE". Kinds 1 and 2 match an EditText whose hint contains "Schedule ID" or
 * "Server URL". Any other kind matches a ScrollView.
 */
package app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import core.NullChecks;
import text.StringUtils;

public final class ViewMatcher extends Lambda implements Function1 {
    /**
     * Selects the test in both invoke methods; every value above 2 means the ScrollView test.
     */
    public final int kind;
    public static final ViewMatcher ACTIVATE_BUTTON = new ViewMatcher(0);
    public static final ViewMatcher SCHEDULE_ID_FIELD = new ViewMatcher(1);
    public static final ViewMatcher SERVER_URL_FIELD = new ViewMatcher(2);
    public static final ViewMatcher SCROLL_VIEW = new ViewMatcher(3);

    public ViewMatcher(int i2) {
        // Declares an arity of one, for the single View argument.
        super(1);
        this.kind = i2;
    }

    public final Boolean invoke(View view) {
        boolean matches = false;
        switch (this.kind) {
            case 0:
                NullChecks.checkNotNullParameter("it", view);
                if (view instanceof Button) {
                    CharSequence text = ((Button) view).getText();
                    NullChecks.checkNotNullExpressionValue("getText(...)", text);
                    if (StringUtils.contains(text, "ACTIVATE", false)) {
                        matches = true;
                    }
                }
                return Boolean.valueOf(matches);
            case 1:
                NullChecks.checkNotNullParameter("it", view);
                if (view instanceof EditText) {
                    CharSequence hint = ((EditText) view).getHint();
                    // An EditText with no hint never matches, since the null check runs before the
                    // text search.
                    if (hint != null && StringUtils.contains(hint, "Schedule ID", false)) {
                        matches = true;
                    }
                }
                return Boolean.valueOf(matches);
            case 2:
                NullChecks.checkNotNullParameter("it", view);
                if (view instanceof EditText) {
                    CharSequence hint2 = ((EditText) view).getHint();
                    if (hint2 != null && StringUtils.contains(hint2, "Server URL", false)) {
                        matches = true;
                    }
                }
                return Boolean.valueOf(matches);
            default:
                NullChecks.checkNotNullParameter("it", view);
                return Boolean.valueOf(view instanceof ScrollView);
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return invoke((View) obj);
            case 1:
                return invoke((View) obj);
            case 2:
                return invoke((View) obj);
            default:
                return invoke((View) obj);
        }
    }
}
