/*
 * Wraps the challenge question list in a spinner adapter using the platform's simple item and
 * dropdown layouts. Each row shows its element's toString, which for ChallengeQuestion is the
 * question text.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Lists the challenge questions in the spinner by their text. */
public final class QuestionAdapter extends ArrayAdapter {
  public QuestionAdapter(Context context, List questions) {
    super(context, android.R.layout.simple_spinner_item, questions);
    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  }
}
