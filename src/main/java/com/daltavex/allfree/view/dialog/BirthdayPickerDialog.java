/*
 * Shows a bottom-sheet picker with year, month and day wheels for choosing a birth date, plus an
 * age·constellation·zodiac-animal line and a lunar-date line that follow the wheels. The Builder
 * collects the year range, texts, colors and starting date, and build() creates the dialog, whose
 * constructor runs initView once. The zero-based positions yearPos, monthPos and dayPos are the
 * shared state: each wheel listener updates one of them, rebuilds the day wheel when the year or
 * month moves, and refreshes both text lines and extraValue. On confirm the positions are turned
 * back into year, month and day and passed with extraValue to the listener.
 */
package com.daltavex.allfree.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.candialog.BaseBottomSheetDialog;
import com.daltavex.allfree.R;
import com.daltavex.allfree.model.UserExtraValueBean;
import com.daltavex.allfree.utils.DateHelper;
import com.daltavex.allfree.utils.calendarist.base.Calendarist;
import com.daltavex.allfree.utils.calendarist.pojo.CycleDate;
import com.daltavex.allfree.utils.calendarist.pojo.LunarDate;
import com.daltavex.allfree.utils.calendarist.utils.CalendaristUtils;
import com.daltavex.allfree.view.pickerview.LoopScrollListener;
import com.daltavex.allfree.view.pickerview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BirthdayPickerDialog extends BaseBottomSheetDialog implements View.OnClickListener {

    private static final int DEFAULT_MIN_YEAR = 1900; // 最小默认年份

    private Context mContext;

    public View contentView;

    public TextView cancelBtn;
    public TextView confirmBtn;

    public TextView tvOldCal;
    public TextView tvAgeDes;

    /**
     * Zero-based indexes into the wheels: the year is minYear + yearPos, the month monthPos + 1
     * and the day dayPos + 1.
     */
    private int yearPos = 0; // 滚动年份
    private int monthPos = 0; // 滚动月份
    private int dayPos = 0; // 滚动天数

    /**
     * The year wheel covers minYear up to maxYear - 1; maxYear itself is never listed.
     */
    private int minYear; // 最小年份
    private int maxYear; // 最大年份

    /**
     * Written by setTvAgeDes, setTvOldCal and initView, and handed to the listener on confirm with
     * whatever values it holds at that moment.
     */
    private UserExtraValueBean extraValue = new UserExtraValueBean();

    public LoopView yearLoopView; // 年
    public LoopView monthLoopView; // 月
    public LoopView dayLoopView; // 日
    public View pickerContainerV;

    List<String> yearList = new ArrayList<>();
    List<String> monthList = new ArrayList<>();
    List<String> dayList = new ArrayList<>();

    private String textCancel;
    private String textConfirm;

    private int btnTextsize; // 按钮字号
    private int viewTextSize; // 中间文字字号

    private int colorCancel; // 取消按钮颜色
    private int colorConfirm; // 确认按钮颜色

    /**
     * For each month, the first day that belongs to the next constellation; read together with
     * constellationArr in getConstellation.
     */
    private int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen entries so that index month (1 to 12) exists for a late day in any month; the first
     * and last entries are the same sign, covering both the start and the end of the year.
     */
    private String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * Starting date in the yyyy年MM月dd日 form; the Builder defaults it to today.
     */
    private String mDateChose;

    private OnDatePickedListener mListener;

    public BirthdayPickerDialog(Context context, Builder builder) {
        super(context);
        this.minYear = builder.minYear;
        this.maxYear = builder.maxYear;
        this.textCancel = builder.textCancel;
        this.textConfirm = builder.textConfirm;
        this.mContext = builder.context;
        this.mListener = builder.listener;
        this.colorCancel = builder.colorCancel;
        this.colorConfirm = builder.colorConfirm;
        this.btnTextsize = builder.btnTextSize;
        this.viewTextSize = builder.viewTextSize;
        this.mDateChose = builder.dateChose;

        initView();

    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_birthday, null);

        cancelBtn = contentView.findViewById(R.id.btn_cancel);
        cancelBtn.setTextColor(colorCancel);
        cancelBtn.setTextSize(btnTextsize);

        confirmBtn = contentView.findViewById(R.id.btn_confim);
        confirmBtn.setTextColor(colorConfirm);
        confirmBtn.setTextSize(btnTextsize);

        yearLoopView = contentView.findViewById(R.id.picker_year);
        monthLoopView = contentView.findViewById(R.id.picker_month);
        dayLoopView = contentView.findViewById(R.id.picker_day);
        pickerContainerV = contentView.findViewById(R.id.container_picker);

        tvAgeDes = contentView.findViewById(R.id.tv_age_des);
        tvOldCal = contentView.findViewById(R.id.tv_old_cal);


        // The year and month listeners rebuild the day wheel before refreshing the texts, because
        // the number of days and the clamp on dayPos depend on both values.
        yearLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                yearPos = item;

                initDayPickerView();

                setTvAgeDes();
                setTvOldCal("");
            }
        });

        monthLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                monthPos = item;

                initDayPickerView();

                setTvAgeDes();
                setTvOldCal("");
            }
        });

        // Moving the day never changes the month length, so no rebuild is needed here.
        dayLoopView.setLoopListener(new LoopScrollListener() {
            @Override
            public void onItemSelect(int item) {
                dayPos = item;

                setTvAgeDes();
                setTvOldCal("");
            }
        });

        // 设置选中时间
        setSelectedDate(mDateChose);

        // setSelectedDate has to run before these two calls, since both read yearPos, monthPos and
        // dayPos as the wheels' start positions.
        initPickerViews(); // init year and month loop view
        initDayPickerView(); // init day loop view

        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // onClick handles only the two buttons, so a click on the content view itself does
        // nothing.
        contentView.setOnClickListener(this);

        if (!TextUtils.isEmpty(textConfirm)) {
            confirmBtn.setText(textConfirm);
        }

        if (!TextUtils.isEmpty(textCancel)) {
            cancelBtn.setText(textCancel);
        }


        StringBuilder stringBuilder = new StringBuilder();

        // This first description comes from mDateChose itself, not from the clamped wheel
        // positions, and stays empty when mDateChose is empty.
        if (!TextUtils.isEmpty(mDateChose)) {
            stringBuilder.append(DateHelper.getInstance().getAgeFromBirthTime(getLongFromyyyyMMdd(mDateChose)));

            stringBuilder.append("·");

            stringBuilder.append(getConstellation(DateHelper.getInstance().getMonth(getLongFromyyyyMMdd(mDateChose)) + 1, DateHelper.getInstance().getDay(getLongFromyyyyMMdd(mDateChose))));

            stringBuilder.append("·");

            stringBuilder.append(getYear(DateHelper.getInstance().getYear(getLongFromyyyyMMdd(mDateChose))));
        }

        tvAgeDes.setText(stringBuilder.toString());

        // These values follow the wheel positions, also when mDateChose is empty. setTvAgeDes
        // overwrites them whenever a wheel moves.
        String wheelDate = (minYear + yearPos) + "年" + (monthPos + 1) + "月" + (dayPos + 1) + "日";
        extraValue.age = DateHelper.getInstance().getAgeFromBirthTime(getLongFromyyyyMMdd(wheelDate));
        extraValue.zodiacs = getConstellation(monthPos + 1, dayPos + 1);
        extraValue.chinese_zodiacs = getYear(minYear + yearPos);

        // An empty mDateChose makes setTvOldCal fall back to the wheel positions.
        setTvOldCal(mDateChose);

        setContentView(contentView);
        // The container exists only after setContentView; its background is made transparent.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);

    }

    private void initPickerViews() {

        // With minYear 1900 and maxYear 1905 the loop adds five entries, 1900 to 1904.
        int yearCount = maxYear - minYear;

        for (int i = 0; i < yearCount; i++) {
            yearList.add(format2LenStr(minYear + i) + "年");
        }

        for (int i = 0; i < 12; i++) {
            monthList.add(format2LenStr(i + 1) + "月");
        }

        yearLoopView.setDataList((ArrayList) yearList);
        yearLoopView.setInitPosition(yearPos);
        monthLoopView.setDataList((ArrayList) monthList);
        monthLoopView.setInitPosition(monthPos);

    }

    private void initDayPickerView() {
        Calendar calendar = Calendar.getInstance();
        dayList = new ArrayList<>();
        // Day 1 is set first so that a current day such as the 31st cannot roll the calendar into
        // the next month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, minYear + yearPos);
        calendar.set(Calendar.MONTH, monthPos);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the day valid after a month change: dayPos 30 (the 31st) becomes 27 when the month
        // has 28 days.
        if (dayPos >= count) {
            dayPos = count - 1;
        }
        for (int i = 0; i < count; i++) {
            dayList.add(format2LenStr(i + 1) + "日");
        }
        dayLoopView.setDataList((ArrayList) dayList);
        dayLoopView.setInitPosition(dayPos);
    }

    /**
     * Set default Calendar display
     *
     * @param date date string in the form yyyy年MM月dd日
     */
    public void setSelectedDate(String date) {


        if (TextUtils.isEmpty(date)) {
            return;
        }
        // Returns -1 when the text does not parse, which ends the method below and keeps the
        // current positions.
        long time = getLongFromyyyyMMdd(date);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        if (time == -1) {
            return;
        }

        calendar.setTimeInMillis(time);

        // A year outside [minYear, maxYear) is moved to the nearest year in the year list.
        yearPos = Math.max(0, Math.min(calendar.get(Calendar.YEAR) - minYear, maxYear - minYear - 1));
        // Calendar.MONTH is zero-based like monthPos, so it is used unchanged.
        monthPos = calendar.get(Calendar.MONTH);
        dayPos = calendar.get(Calendar.DAY_OF_MONTH) - 1;

    }

    /**
     * Rebuilds the date from the wheel positions, shows age, constellation and animal joined by
     * "·", and stores the same three values in extraValue.
     */
    private void setTvAgeDes() {

        int year = minYear + yearPos;
        int month = monthPos + 1;
        int day = dayPos + 1;

        StringBuffer sb = new StringBuffer();
        String key = sb.append(String.valueOf(year)).append("年").append(format2LenStr(month)).append("月")
                .append(format2LenStr(day)).append("日").toString();

        String age = DateHelper.getInstance().getAgeFromBirthTime(getLongFromyyyyMMdd(key));
        String constellation = getConstellation(month, day);
        String chineseYear = getYear(year);

        String des = age + "·" + constellation + "·" + chineseYear;

        tvAgeDes.setText(des);

        extraValue.age = DateHelper.getInstance().getAgeFromBirthTime(getLongFromyyyyMMdd(key));
        extraValue.zodiacs = getConstellation(month, day);
        extraValue.chinese_zodiacs = getYear(year);
    }

    /**
     * An empty date means the current wheel positions are used. Any failure in the lunar
     * conversion is caught, and the lunar text and value are cleared.
     */
    private void setTvOldCal(String date) {

        if (TextUtils.isEmpty(date)) {

            int year = minYear + yearPos;
            int month = monthPos + 1;
            int day = dayPos + 1;

            StringBuffer sb = new StringBuffer();
            date = sb.append(String.valueOf(year)).append("年").append(format2LenStr(month)).append("月")
                    .append(format2LenStr(day)).append("日").toString();
        }

        try {
            // The solar date is converted twice: to a lunar date for the month and day texts, and
            // to a cycle date whose era year gives the year text.
            Calendarist calendarist = Calendarist.fromSolar(getLongFromyyyyMMdd(date));
            LunarDate lunar = calendarist.toLunar();
            CycleDate cycle = calendarist.toCycle();

            String year = cycle.getEraYear() + "年";
            String month = CalendaristUtils.getChinaMonthString(lunar.getMonth());
            String day = CalendaristUtils.getChinaDayString(lunar.getDay());

            // Stored without the "·" separators that the shown text uses.
            extraValue.birthdate_lunar = cycle.getEraYear() + "年" + CalendaristUtils.getChinaMonthString(lunar.getMonth()) + CalendaristUtils.getChinaDayString(lunar.getDay());

            String des = year + "·" + month + "·" + day;

            tvOldCal.setText(des);
        } catch (Throwable e) {
            e.printStackTrace();
            tvOldCal.setText("");
            extraValue.birthdate_lunar = null;
        }


    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // Cancel closes the dialog without calling the listener.
            dismiss();
        } else if (v == confirmBtn) {
            if (null != mListener) {

                int year = minYear + yearPos;
                int month = monthPos + 1;
                int day = dayPos + 1;

                StringBuffer sb = new StringBuffer();
                String keyTime = sb.append(String.valueOf(year)).append("年").append(format2LenStr(month)).append("月")
                        .append(format2LenStr(day)).append("日").toString();

                // month and day are 1-based here; keyTime uses the same yyyy年MM月dd日 form that
                // getLongFromyyyyMMdd parses, and dataString is the text tvAgeDes shows at that
                // moment.
                mListener.onDatePickCompleted(year, month, day, keyTime, tvAgeDes.getText().toString(), extraValue);
            }
            // Runs whether or not a listener was given.
            dismiss();
        }
    }

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String data, String dataString, UserExtraValueBean extraValue);
    }

    public static class Builder {

        private Context context;

        private int minYear; // 最小年份

        private int maxYear; // 最大年份

        private String textCancel; // 取消按钮文本

        private String textConfirm; // 确定按钮文本

        private int btnTextSize;  // 确定、取消字体大小

        private int viewTextSize; // 中间文字字体大小

        private OnDatePickedListener listener;

        private String dateChose;

        private int colorCancel;

        private int colorConfirm;

        /**
         * @param context  内容
         * @param listener 点击确定按钮监听
         */
        public Builder(Context context, OnDatePickedListener listener) {

            this.minYear = DEFAULT_MIN_YEAR;
            // One past the current year, so the current year is the last entry on the year wheel.
            this.maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1; // 最大年份今年的下一年
            this.textCancel = "Cancel";
            this.textConfirm = "Confirm";
            this.dateChose = getStrDate();
            this.colorCancel = Color.parseColor("#999999");
            this.colorConfirm = Color.parseColor("#303F9F");
            this.btnTextSize = 32;
            this.viewTextSize = 50;
            this.context = context;
            this.listener = listener;

        }

        public Builder minYear(int val) {
            minYear = val;
            return this;
        }

        public Builder maxYear(int val) {
            maxYear = val;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder btnTextSize(int textSize) {
            this.btnTextSize = textSize;
            return this;
        }

        public Builder viewTextSize(int textSize) {
            this.viewTextSize = textSize;
            return this;
        }

        public BirthdayPickerDialog build() {
            // Equal years pass this check and give an empty year wheel.
            if (minYear > maxYear) {
                throw new IllegalArgumentException();
            }
            return new BirthdayPickerDialog(context, this);
        }


    }


    /**
     * Parses with the default locale and returns -1 on failure. SimpleDateFormat accepts unpadded
     * numbers, so 2000年3月5日 parses the same as 2000年03月05日.
     */
    public static long getLongFromyyyyMMdd(String oldTime) {

        SimpleDateFormat parser = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

        Date date = null;
        try {
            date = parser.parse(oldTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            return date.getTime();
        } else {
            return -1;
        }
    }

    public static String getStrDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * No padding is added: 5 gives "5".
     */
    public static String format2LenStr(int num) {
        return String.valueOf(num);
    }

    /**
     * 根据输入的month day值获取星座名称
     *
     * @return 返回对应星座名称
     */
    public String getConstellation(int month, int day) {
        // Month 3, day 20: dayArr[2] is 21 and 20 < 21, so the third entry is returned; on day 21
        // or later the fourth entry is returned.
        return (day < dayArr[month - 1]) ? constellationArr[month - 1] : constellationArr[month];
    }

    /**
     * 根据传入的年份value，返回对应生肖信息
     */
    public String getYear(int year) {
        // Years before 1900 get the unknown text; otherwise the index is (year - 1900) % 12, so
        // 1900 and 1912 both map to the first animal.
        if (year < 1900) {
            return "未知";
        }
        final String[] shengxiao = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
        int offset = (year - 1900) % 12;
        return shengxiao[offset];
    }

}
