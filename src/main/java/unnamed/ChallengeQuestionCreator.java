/*
 * Parcelable creator that rebuilds a ChallengeQuestion through its Parcel constructor and makes
 * arrays typed as ChallengeQuestion.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltavo.verizon.ssoclient.library.ChallengeQuestion;

public final class ChallengeQuestionCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    return new ChallengeQuestion(in);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ChallengeQuestion[size];
  }
}
