/*
 * Opens the teacher's order list twice, once from "订单" on the lessons screen and once from a push
 * notification, and checks its figures against the stub backend's order rows.
 */
package com.lorbera.micro.lesson.ui;

import android.support.v7.widget.RecyclerView;

import com.lorbera.micro.lesson.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.lorbera.micro.lesson.ui.Lessons.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The orders of a teacher's lessons, from "订单" on my lessons and from their push. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Rule
    public final TestRule rows = Lessons.keptRows();

    @Test
    public void theOrdersOfMyLessonsWithTheirFigures() throws Exception {
        MainMicroLessonActivity lessons = Lessons.open();
        lessons.findViewById(R.id.tv_my_lesson_order).performClick();
        // drawn() lets the screen draw before the backend answers, so the wait below sees the list
        // fill in.
        MyOrderActivity orders = (MyOrderActivity) Lessons.drawn();
        waitFor(() -> ((RecyclerView) orders.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
        assertEquals("3", text(orders, R.id.tv_total_num));
        assertEquals("按月购买：2", text(orders, R.id.tv_buy_monthly));
        assertEquals("按学期购买：1", text(orders, R.id.tv_buy_term));
        // The figures agree: 2 monthly plus 1 term purchase give the total of 3, and 2 buyers
        // among 4 students give 50%.
        assertEquals("50%", text(orders, R.id.tv_buying_rate));
        assertEquals("学生总数：4", text(orders, R.id.tv_student_num));
        assertEquals("购买课人数：2", text(orders, R.id.tv_student_num_buy));
        assertTrue(shows(orders, "订单编号：MO2024090103") && shows(orders, "购买人：周婷") && shows(orders, "按学期"));
        // Order MO2024090104 is in the backend but must stay out of this list.
        assertTrue(!shows(orders, "MO2024090104"));
    }

    @Test
    public void theOrdersPushOpensThem() throws Exception {
        Lessons.home();
        // The notification's type_key picks the order screen on its own; its params are empty.
        Lessons.tapPush("micro_order_home", "{}");
        MyOrderActivity orders = (MyOrderActivity) awaitNext();
        waitFor(() -> "3".equals(text(orders, R.id.tv_total_num)));
    }
}
