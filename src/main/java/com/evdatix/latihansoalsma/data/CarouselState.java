/*
 * Serializable position state for stepping through a drill's questions with a three-page carousel.
 * index runs over the questions without wrapping, while page cycles through pageCount slots, so
 * each move shifts both by one. prevIndex/nextIndex and prevPage/nextPage always hold the wrapped
 * neighbouring slots. questionCount must be set before reset or any move, because setIndex unboxes
 * it.
 */
package com.evdatix.latihansoalsma.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class CarouselState implements Serializable {
    public String drillType;
    public ArrayList<LessonInfo> questions;
    public Calendar startTime;
    public Calendar endTime;
    public String lessonName;
    public String title;
    public String lessonId;
    public Integer questionCount;
    public Integer level;
    public Integer lastPage;
    public Integer lastIndex;

    public Integer nextPage;
    public Integer nextIndex;

    public Integer prevPage;
    public Integer prevIndex;

    public Integer index;
    public Integer page;
    public boolean finished;
    public Integer pageCount;

    /**
     * Starts at question 0 on page 0, with page 2 before it and page 1 after it; prevIndex stays
     * null until reset or a move.
     */
    public CarouselState() {
        this.questions = new ArrayList();
        this.index = 0;
        this.nextIndex = 1;
        this.finished = false;
        this.page = 0;
        this.prevPage = 2;
        this.nextPage = 1;
        this.pageCount = 3;
    }

    /**
     * Wraps both neighbours. With pageCount 3, page 2 gives nextPage 0 and prevPage 1, and page 0
     * gives prevPage 2.
     */
    private void setPage(Integer page) {
        this.page = page;
        this.nextPage = this.page + 1;
        this.prevPage = this.page - 1;
        if (this.prevPage < 0) {
            this.prevPage = pageCount - 1;
        }
        if (this.nextPage >= pageCount) {
            this.nextPage = 0;
        }

    }

    private void setIndex(Integer value) {
        this.index = value;
        this.nextIndex = this.index + 1;
        this.prevIndex = this.index - 1;
        if (this.prevIndex < 0) {
            this.prevIndex = this.questionCount - 1;
        }

        if (this.nextIndex >= this.questionCount) {
            this.nextIndex = 0;
        }
    }

    public void reset() {
        setIndex(0);
        setPage(0);
        this.lastIndex = null;
        this.lastPage = null;
    }

    /**
     * At the last question nothing changes, including lastIndex. Otherwise the old position is
     * saved first and the page advances with wrap, e.g. index 4 on page 2 becomes index 5 on page
     * 0.
     */
    public void moveNext() {
        if (this.index < (this.questionCount - 1)) {
            this.lastIndex = this.index;
            this.lastPage = this.page;
            setIndex(this.index + 1);
            if (this.page < (this.pageCount - 1)) {
                setPage(this.page + 1);
            } else {
                setPage(0);
            }
        }
    }

    /**
     * Mirror of moveNext: it does nothing at question 0, and otherwise page 0 wraps back to
     * pageCount - 1.
     */
    public void movePrevious() {
        if (this.index > 0) {
            this.lastIndex = this.index;
            this.lastPage = this.page;
            setIndex(this.index - 1);
            if (this.page > 0) {
                setPage(this.page - 1);
            } else {
                setPage(this.pageCount - 1);
            }
        }
    }
}
