/*
 * Describes one day cell of a month calendar: year, month and day number, flags for whether it
 * falls in the displayed month, whether it is today and whether it is a workday, plus an l_id and
 * a preformatted dateString. Equality and hashing compare only the three numbers and three flags,
 * so l_id and dateString never affect whether two cells count as the same.
 */
package com.example.model;

public class DateInfo {
    private int year;
    private int month;
    /**
     * Day of the month as a plain int with no range check, so any value passed to setDate is
     * stored as is.
     */
    private int date;
    private String l_id;
    private String dateString;

    private boolean isWork; //工作日

    public String getL_id() {
        return l_id;
    }

    public void setL_id(String l_id) {
        this.l_id = l_id;
    }

    public boolean isWork() {
        return isWork;
    }

    public void setWork(boolean isWork) {
        this.isWork = isWork;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDate() {
        return date;
    }
    public void setDate(int date) {
        this.date = date;
    }


    private boolean isThisMonth; //天所在的日历是属于上个月，还是下个月;
    private boolean isThisDay;  //是否等于今天的日期

    public boolean isThisMonth() {
        return isThisMonth;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setThisMonth(boolean isThisMonth) {
        this.isThisMonth = isThisMonth;
    }

    public boolean isThisDay() {
        return isThisDay;
    }

    public void setThisDay(boolean isThisDay) {
        this.isThisDay = isThisDay;
    }

    /**
     * Leaves out l_id and dateString, so two printed cells can look identical while carrying
     * different values in those fields.
     */
    @Override
    public String toString() {
        return "DateInfo [year=" + year + ", month=" + month + ", date=" + date
                + ", isThisMonth=" + isThisMonth + ", isThisDay=" + isThisDay
                + ", isWork=" + isWork + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each boolean adds 1231 or 1237, the same values Boolean.hashCode uses, and the six
        // fields mixed in here are exactly the six that equals tests, which keeps the two methods
        // consistent.
        result = prime * result + date;
        result = prime * result + (isThisDay ? 1231 : 1237);
        result = prime * result + (isThisMonth ? 1231 : 1237);
        result = prime * result + (isWork ? 1231 : 1237);
        result = prime * result + month;
        result = prime * result + year;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain DateInfo.
        if (getClass() != obj.getClass())
            return false;
        DateInfo other = (DateInfo) obj;
        if (date != other.date)
            return false;
        if (isThisDay != other.isThisDay)
            return false;
        if (isThisMonth != other.isThisMonth)
            return false;
        if (isWork != other.isWork)
            return false;
        if (month != other.month)
            return false;
        if (year != other.year)
            return false;
        return true;
    }

}
