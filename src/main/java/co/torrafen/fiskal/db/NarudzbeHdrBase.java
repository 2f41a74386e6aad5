/*
 * Computes order-header values from line items that a subclass supplies: the most recently ordered
 * item, and the order total with and without discounts. Each method calls refresh before it reads
 * the items. Quantity is in hundredths and price in cents. Each line is rounded to whole cents
 * before summing, and the sum is then converted to currency units.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.dao.Narudzbe;
import co.torrafen.fiskal.util.Common;

import java.util.List;

public abstract class NarudzbeHdrBase {

    abstract public void refresh();

    abstract public List<Narudzbe> getOrderItems();

    abstract public double getGlobalDiscount();

    public synchronized Narudzbe getLatestOrder() {
        refresh();

        Narudzbe last = null;
        long currentIndex = 0;
        for (Narudzbe item : getOrderItems()) {
            // Keeps the item with the largest redoslijed. Only values above 0 count, and a tie
            // keeps the earlier item. With no items, or none above 0, the result is null.
            if (currentIndex < item.getRedoslijed()) {
                currentIndex = item.getRedoslijed();
                last = item;
            }
        }

        return last;
    }

    public double getTotal() {
        refresh();

        double total = 0;
        for (Narudzbe item : getOrderItems()) {
            // Quantity 150 (1.5 units) at price 200 gives 300 cents for the line. Lines are
            // rounded one by one, so the total can differ from rounding only once at the end.
            long lipa = item.getQuantity();
            total += Common.roundToLong(lipa * item.getPrice() / 100.0);
        }
        return Common.roundCents(total / 100.0);
    }

    public double getTotalWithDiscount() {

        double sumDiscount = getGlobalDiscount();

        refresh();

        double total = 0.0;
        for (Narudzbe item : getOrderItems()) {
            double totalItemGross = item.getQuantity() * item.getPrice();
            total += Common.roundToLong(totalItemGross * (1.0 - (item.getDiscountPercent() / 100.0)) / 100.0);
        }
        // Line discounts are applied per line, and the header discount is applied to the rounded
        // sum. For example, 1000.00 with a 10 percent global discount gives 900.00. The global
        // discount is read before refresh runs.
        return Common.roundCents((Common.roundCents(total / 100.0) * (1.0 - sumDiscount / 100.0)));
    }
}
