/*
 * Holds parallel arrays of year, month and day values, and DateItem picks one value from each
 * array by position.
 */
package com.obrono.gallery.Entity;

public class History {
    public 
    int[] years, months, days, monthsRange, daysRange;

    public History(int[] years, int[] months, int[] days, int[] monthsRange, int[] daysRange) {
        this.years = years;
        this.months = months;
        this.days = days;
        this.monthsRange = monthsRange;
        this.daysRange = daysRange;
    }

    public class DateItem {
        public int year;
        public int month;
        public int day;
        public int yearPosition;
        public int monthPosition;
        public int dayPosition;

        /**
         * The fields keep the positions as passed, while the parameters are clamped before
         * indexing: with three years, position 5 stores yearPosition 5 but year = years[2].
         * Negative positions and empty arrays are not clamped and throw
         * ArrayIndexOutOfBoundsException.
         */
        public DateItem(int yearPosition, int monthPosition, int dayPosition) {
            this.yearPosition = yearPosition;
            this.monthPosition = monthPosition;
            this.dayPosition = dayPosition;

            if (yearPosition >= years.length)
                yearPosition = years.length - 1;
            this.year = years[yearPosition];

            if (monthPosition >= months.length)
                monthPosition = months.length - 1;
            this.month = months[monthPosition];

            if (dayPosition >= days.length)
                dayPosition = days.length - 1;
            this.day = days[dayPosition];
        }
    }
}
