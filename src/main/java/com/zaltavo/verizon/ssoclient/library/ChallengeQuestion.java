/*
 * Holds one security question as an id and a display text, and builds a list of them from a
 * query-string style response. The Parcel constructor reads the id then the text, the same order
 * writeToParcel writes them, so the two must change together.
 */
package com.zaltavo.verizon.ssoclient.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ChallengeQuestionCreator;

public class ChallengeQuestion implements Parcelable {

    /**
     * Both fields are final and set once by a constructor.
     */
    public final String questionId;
    public final String questionText;

    public ChallengeQuestion(String questionId, String questionText) {
        this.questionId = questionId;
        this.questionText = questionText;
    }

    public ChallengeQuestion(Parcel in) {
        questionId = in.readString();
        questionText = in.readString();
    }

    // pairs each ChallengeQuestionId value with the matching ChallengeQuestionText value
    public static List parseQuestions(String challengeQuestions) {
        ArrayList result = new ArrayList();
        if (challengeQuestions != null && !"".equals(challengeQuestions)) {
            String id, text;
            int index = challengeQuestions
                    .indexOf("ChallengeQuestionText");

            int length = challengeQuestions.length();
            // Splitting one character before the first text key puts every id key that comes
            // earlier into ids; for
            // "ChallengeQuestionId=1&ChallengeQuestionId=2&ChallengeQuestionText=A&ChallengeQuestionText=B"
            // this gives ids "ChallengeQuestionId=1&ChallengeQuestionId=2" and the pairs (1, A)
            // and (2, B).
            String ids = challengeQuestions.substring(0, index - 1);
            String texts = challengeQuestions.substring(index - 1, length);
            Pattern p = Pattern
                    .compile("(ChallengeQuestionId=)([^\\&]*)");
            Pattern p2 = Pattern
                    .compile("(ChallengeQuestionText=)([^\\&]*)");
            Matcher m = p.matcher(ids);
            Matcher m2 = p2.matcher(texts);
            while (m.find() && m2.find()) {
                id = m.group(2);
                text = m2.group(2);
                result.add(new ChallengeQuestion(id, text));
            }
        }
        return result;
    }

    public static final Parcelable.Creator CREATOR = new ChallengeQuestionCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(questionText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The spinner-facing label is the question text alone.
        return questionText.toString();
    }
}
