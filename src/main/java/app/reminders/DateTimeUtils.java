/*
 * Static helpers that turn the device's current local date into epoch-second boundaries, build the
 * labels and half-hour time slots a day picker shows, and load and use an RSA public key. Most
 * methods start from a fresh calendar at the current instant, set the time of day, shift by a day
 * offset and divide milliseconds by 1000, so milliseconds never reach the returned seconds.
 * loadPublicKey reads the key from a raw resource, while rsaEncrypt takes its key from the
 * application object, so that object must already hold a loaded key. Failures are printed and
 * turned into a sentinel value instead of being thrown.
 */
package app.reminders;

import android.content.Context;
import android.util.Base64;

import com.norritia.uktvlistings.R;
import com.norritia.uktvlistings.TVListingsApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;

public abstract class DateTimeUtils {

    /**
     * Encrypts the default-charset bytes of text with the application's RSA key, using PKCS#1 v1.5
     * padding from the "BC" provider, and returns Base64 with Android's DEFAULT flags, which wrap
     * lines and end in a newline. With this padding the input can be at most the key length in
     * bytes minus 11. Longer text, a null key or a missing provider all land in the catch and give
     * "none".
     */
    public static String rsaEncrypt(String text, Context context) {

        String encryptedData = "none";

        try {
            RSAPublicKey publicKey = ((TVListingsApplication) context.getApplicationContext()).getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            encryptedData = Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * Sets today's time to 23:59:59 and then moves two days forward, giving the last second of the
     * day after tomorrow in epoch seconds.
     */
    public static long endOfDayAfterTomorrow() {
        Calendar cal_now = new GregorianCalendar();
        cal_now.set(Calendar.HOUR_OF_DAY, 23);
        cal_now.set(Calendar.MINUTE, 59);
        cal_now.set(Calendar.SECOND, 59);
        cal_now.add(Calendar.DAY_OF_YEAR, 2);
        return cal_now.getTimeInMillis() / 1000;
    }

    /**
     * Reverses the seconds values produced here by multiplying epoch seconds by 1000 into a
     * calendar in the default time zone.
     */
    public static Calendar toCalendar(long timestamp) {
        Calendar cal_now = new GregorianCalendar();
        cal_now.setTimeInMillis(timestamp * 1000);
        return cal_now;
    }

    /**
     * Returns {first second, last second} of the local day daysFromToday away; 0 is today and
     * negative values reach back. Example: with 1 the pair runs from tomorrow 00:00:00 to tomorrow
     * 23:59:59.
     */
    public static long[] dayRangeSeconds(int daysFromToday) {

        Calendar cal_then = new GregorianCalendar();

        cal_then.set(Calendar.HOUR_OF_DAY, 0);
        cal_then.set(Calendar.MINUTE, 0);
        cal_then.set(Calendar.SECOND, 0);
        // The shift happens after midnight is set, so the end time below stays on the same shifted
        // day.
        cal_then.add(Calendar.DATE, daysFromToday);
        long startTime = cal_then.getTimeInMillis() / 1000;

        cal_then.set(Calendar.HOUR_OF_DAY, 23);
        cal_then.set(Calendar.MINUTE, 59);
        cal_then.set(Calendar.SECOND, 59);

        long endTime = cal_then.getTimeInMillis() / 1000;

        return new long[] {startTime, endTime};
    }

    /**
     * Gives the same midnight as the start in dayRangeSeconds, but as a calendar that still
     * carries the current instant's milliseconds.
     */
    public static Calendar startOfDay(int daysFromToday) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.add(Calendar.DATE, daysFromToday);
        return date;
    }

    /**
     * Row 0 holds long labels and row 1 short ones, and column i is the day i days from today.
     * Columns 0 and 1 are fixed words. Columns 2 to 6 are formatted dates: full weekday, short
     * month and two-digit day in row 0, and short weekday with day number in row 1.
     */
    public static String[][] buildDayLabels() {
        String[][] dayLabels = new String[2][7];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE, d", Locale.US);

        dayLabels[0][0] = "Today";
        dayLabels[1][0] = "Today";
        dayLabels[0][1] = "Tomorrow";
        dayLabels[1][1] = "Tmrw";

        for (int i=2; i<7; i++) {
            Calendar cal_day = Calendar.getInstance();
            cal_day.add(Calendar.DATE, i);
            dayLabels[0][i] = simpleDateFormat.format(cal_day.getTime());
            dayLabels[1][i] = simpleDateFormat2.format(cal_day.getTime());
        }

        return dayLabels;
    }

    /**
     * Fills 48 rows as {label, epoch seconds}, with row 2h for h:00 and row 2h+1 for h:30. The
     * stored time is one minute past the labelled time: with use24Hour, row 27 shows "13:30" but
     * holds 13:31 on the calendar's date. The caller's calendar is mutated and left at 23:31, and
     * its seconds field is never reset, so it carries into every timestamp.
     */
    public static String[][] buildTimeSlots(Calendar calendar, boolean use24Hour) {

        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("h:mm a", Locale.US);

        if (use24Hour) {
            simpleDataFormat = new SimpleDateFormat("HH:mm", Locale.US);
        }

        String[][] timeSlots = new String[48][2];

        int count = 0;

        for (int i = 0; i <= 23; i++) {
            calendar.set(Calendar.HOUR_OF_DAY, i);

            calendar.set(Calendar.MINUTE, 0);
            timeSlots[count][0] = simpleDataFormat.format(calendar.getTime());

            calendar.set(Calendar.MINUTE, 1);
            timeSlots[count][1] = Long.toString(calendar.getTimeInMillis() / 1000);

            count++;

            calendar.set(Calendar.HOUR_OF_DAY, i);

            calendar.set(Calendar.MINUTE, 30);
            timeSlots[count][0] = simpleDataFormat.format(calendar.getTime());

            calendar.set(Calendar.MINUTE, 31);
            timeSlots[count][1] = Long.toString(calendar.getTimeInMillis() / 1000);

            count++;
        }

        return timeSlots;
    }

    /**
     * Returns the last second of the day i days from today; the shift comes after 23:59:59 is set,
     * so the result keeps that time of day.
     */
    public static long endOfDaySeconds(int i) {
        Calendar cal_now = Calendar.getInstance();
        cal_now.set(Calendar.HOUR_OF_DAY, 23);
        cal_now.set(Calendar.MINUTE, 59);
        cal_now.set(Calendar.SECOND, 59);
        cal_now.add(Calendar.DATE, i);
        return cal_now.getTimeInMillis() / 1000;
    }

    /**
     * Returns midnight i days from today in epoch seconds. DayPreferences uses this and
     * endOfDaySeconds as the range a saved value must fall in.
     */
    public static long startOfDaySeconds(int i) {
        Calendar cal_now = Calendar.getInstance();
        cal_now.set(Calendar.HOUR_OF_DAY, 0);
        cal_now.set(Calendar.MINUTE, 0);
        cal_now.set(Calendar.SECOND, 0);
        cal_now.add(Calendar.DATE, i);
        return cal_now.getTimeInMillis() / 1000;
    }

    public static long startOfTomorrowSeconds() {
        Calendar cal_now = new GregorianCalendar();
        cal_now.set(Calendar.HOUR_OF_DAY, 0);
        cal_now.set(Calendar.MINUTE, 0);
        cal_now.set(Calendar.SECOND, 0);
        cal_now.add(Calendar.DAY_OF_YEAR, 1);
        return cal_now.getTimeInMillis() / 1000;
    }

    public static long nowSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Returns epoch seconds for hour:minute:00 on the day daysFromToday away. The calendar is
     * lenient, so an hour of 25 rolls into the following day.
     */
    public static long timeOnDaySeconds(int daysFromToday, int hour, int minute) {
        Calendar cal_random = new GregorianCalendar();
        cal_random.set(Calendar.HOUR_OF_DAY, hour);
        cal_random.set(Calendar.MINUTE, minute);
        cal_random.set(Calendar.SECOND, 0);
        cal_random.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return cal_random.getTimeInMillis() / 1000;
    }

    /**
     * Works like timeOnDaySeconds but is anchored on the local date of timeSeconds instead of
     * today; for example (t, 1, 9, 0) gives 09:00:00 on the day after t's date.
     */
    public static long timeOnDayFromSeconds(long timeSeconds, int daysFromToday, int hour, int minute) {
        Calendar cal_then = new GregorianCalendar();
        cal_then.setTimeInMillis(timeSeconds * 1000);
        cal_then.set(Calendar.HOUR_OF_DAY, hour);
        cal_then.set(Calendar.MINUTE, minute);
        cal_then.set(Calendar.SECOND, 0);
        cal_then.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return cal_then.getTimeInMillis() / 1000;
    }

    /**
     * Builds seven rows of {label, day offset as a string}. Rows 0 and 1 add the weekday name to
     * Today and Tomorrow, and rows 2 to 6 use the full weekday, short month and day. Each date
     * comes from local midnight at that offset.
     */
    public static String[][] buildWeekLabels() {
        String[][] dayLabels = new String[7][2];

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.US);
        SimpleDateFormat simpleDateFormatLong = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        SimpleDateFormat simpleDateFormatWeekDay = new SimpleDateFormat("EEEE", Locale.US);

        String weekDayName = simpleDateFormatWeekDay.format(new Date(timeOnDaySeconds(0, 0, 0) * 1000));
        dayLabels[0][0] = "Today" + " (" + weekDayName + ")";
        dayLabels[0][1] = "0";

        weekDayName = simpleDateFormatWeekDay.format(new Date(timeOnDaySeconds(1, 0, 0) * 1000));
        dayLabels[1][0] = "Tomorrow" + " (" + weekDayName + ")";
        dayLabels[1][1] = "1";

        String dayData = simpleDateFormatLong.format(new Date(timeOnDaySeconds(2, 0, 0) * 1000));
        dayLabels[2][0] = dayData;
        dayLabels[2][1] = "2";

        dayData = simpleDateFormatLong.format(new Date(timeOnDaySeconds(3, 0, 0) * 1000));
        dayLabels[3][0] = dayData;
        dayLabels[3][1] = "3";

        dayData = simpleDateFormatLong.format(new Date(timeOnDaySeconds(4, 0, 0) * 1000));
        dayLabels[4][0] = dayData;
        dayLabels[4][1] = "4";

        dayData = simpleDateFormatLong.format(new Date(timeOnDaySeconds(5, 0, 0) * 1000));
        dayLabels[5][0] = dayData;
        dayLabels[5][1] = "5";

        dayData = simpleDateFormatLong.format(new Date(timeOnDaySeconds(6, 0, 0) * 1000));
        dayLabels[6][0] = dayData;
        dayLabels[6][1] = "6";

        return dayLabels;
    }

    public static long startOfYesterdaySeconds() {
        Calendar cal_now = new GregorianCalendar();
        cal_now.set(Calendar.HOUR_OF_DAY, 0);
        cal_now.set(Calendar.MINUTE, 0);
        cal_now.set(Calendar.SECOND, 0);
        cal_now.add(Calendar.DAY_OF_YEAR, -1);
        return cal_now.getTimeInMillis() / 1000;
    }

    /**
     * Parses a DER X.509 SubjectPublicKeyInfo from the raw resource into an RSA key. It returns
     * null when reading, parsing or the cast fails; a null from readFully makes the key spec
     * throw, which also ends in null.
     */
    public static RSAPublicKey loadPublicKey(Context context) {

        RSAPublicKey publicKey = null;

        try {
            byte[] derKey = readFully(context.getResources().openRawResource(R.raw.rsa_public_key));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(derKey);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) factory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Copies the whole stream in 256-byte chunks and closes it on success. On an I/O error it
     * returns null, and the stream is not closed here.
     */
    private static byte[] readFully(InputStream in) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int bytesRead;

            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }

            baos.flush();
            in.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
