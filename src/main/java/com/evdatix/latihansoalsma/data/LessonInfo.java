/*
 * Serializable holder for one drill question: its text, answer options, chosen answer, answer key,
 * solution, level and identifiers.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonInfo implements Serializable {
    public ArrayList<String> answers;
    public Integer selectedAnswer;
    public Integer answerKey;
    public Integer level;
    public String questionId;
    public String solution;
    public String groupId;
    public String question;
    public String lessonId;

    public LessonInfo() {
        this.answers = new ArrayList();
    }
}
