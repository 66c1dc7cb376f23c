/*
 * Collects a tour booking request: slug, title, price and category arrive as intent extras, and
 * the screen shows the title, the unit price and a running total. updateTotal recomputes the total
 * each time the people counter changes, and the counter never drops below one. Up to ten date
 * entries from the "dates" extra feed a calendar dialog opened from the date field, and the phone
 * field starts with a +7 prefix under a formatting watcher. The fields are public so the helper
 * objects built with this activity can reach them, and submission goes to BookingClickListener.
 */
package ru.fenmemex.tours;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listeners.DateSelectListener;
import app.tasks.PhoneInputHost;

import app.dialogs.BookingClickListener;
import app.dialogs.CalendarDialog2;
import app.dialogs.PhoneFormatWatcher;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Форма заявки на тур. */
public class BookingActivity extends PhoneInputHost {

    public String slug, title;
    public int price;
    /**
     * True only when the category extra is exactly "individualnye". In that case the price is a
     * flat amount per excursion, not per person.
     */
    public boolean isIndividual = false;

    public TextView tourTitleView, tourPriceView, totalView;
    public EditText nameInput, phoneInput, emailInput, dateInput, commentInput;
    public Button submitButton;
    public ProgressBar progressBar;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Date entries parsed from the "dates" extra, at most ten of them. The list stays empty when
     * the extra is missing or is not a JSON array.
     */
    public final ArrayList<JSONObject> dateOptions = new ArrayList<>();
    public TextView peopleView;
    public int peopleCount = 1;



    public final void updateTotal() {
        // Individual tours ignore the headcount: with a price of 5000 and 3 people the total is
        // 5000 when individual and 15000 otherwise.
        int total = isIndividual ? price : price * peopleCount;
        totalView.setText("Итого: " + MainActivity.formatThousands(total) + " ₽");
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        slug = getIntent().getStringExtra("slug");
        title = getIntent().getStringExtra("title");
        price = getIntent().getIntExtra("price", 0);
        isIndividual = "individualnye".equals(getIntent().getStringExtra("category"));

        tourTitleView = findViewById(R.id.tourTitle);
        tourPriceView = findViewById(R.id.tourPrice);
        totalView = findViewById(R.id.totalView);
        nameInput = findViewById(R.id.nameInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        dateInput = findViewById(R.id.dateInput);
        commentInput = findViewById(R.id.commentInput);
        submitButton = findViewById(R.id.submitBtn);
        progressBar = findViewById(R.id.progress);
        peopleView = findViewById(R.id.peopleValue);

        tourTitleView.setText(title);
        tourPriceView.setText(MainActivity.formatThousands(price) + (isIndividual ? " ₽ за экскурсию" : " ₽/чел"));
        // The counter and its label are reset together, so the first total matches the shown
        // headcount of one.
        peopleCount = 1;
        peopleView.setText("1");
        updateTotal();

        // Телефон: маска с префиксом +7
        phoneInput.addTextChangedListener(new PhoneFormatWatcher(this, 1));
        // The prefix is written only into an empty field, and the watcher is already attached when
        // it is set. The cursor then moves past the prefix, so typing continues after "+7 ".
        if (phoneInput.getText().length() == 0) {
            phoneInput.setText("+7 ");
            phoneInput.setSelection(phoneInput.getText().length());
        }

        findViewById(R.id.peopleMinus).setOnClickListener(v -> {
            // Minus does nothing at one, so the headcount is always at least 1. Plus has no upper
            // bound.
            if (peopleCount > 1) { peopleCount--; peopleView.setText(String.valueOf(peopleCount)); updateTotal(); }
        });
        findViewById(R.id.peoplePlus).setOnClickListener(v -> {
            peopleCount++; peopleView.setText(String.valueOf(peopleCount)); updateTotal();
        });

        try {
            // A missing extra is treated as an empty array. A malformed one throws, the catch
            // below swallows it, and dateOptions stays empty. Entries past the tenth and items
            // that are not objects are dropped.
            JSONArray a = new JSONArray(getIntent().getStringExtra("dates") == null ? "[]" : getIntent().getStringExtra("dates"));
            for (int i = 0; i < a.length() && i < 10; i++) {
                JSONObject d = a.optJSONObject(i); if (d != null) dateOptions.add(d);
            }
        } catch (Exception ignored) {}

        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        dateInput.setOnClickListener(v -> {
            // With no dates the field does nothing when tapped.
            if (dateOptions.isEmpty()) return;
            // The calendar opens on the date already picked, kept as the field's tag.
            new CalendarDialog2(this, dateOptions, (String) dateInput.getTag(), new DateSelectListener(this)).show();
        });
        submitButton.setOnClickListener(new BookingClickListener(this, 4));
    }

}
