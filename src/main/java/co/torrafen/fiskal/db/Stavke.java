/*
 * Declares read accessors for a line item: quantity, price, discount percent, tax group, article
 * id, opis and article.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.dao.Artikli;
import co.torrafen.fiskal.dao.PorezneGrupe;

public interface Stavke {

    public long getQuantity();
    public long getPrice();
    public double getDiscountPercent();
    public PorezneGrupe getTaxGroup();
    public Long getIdArtikli();
    public String getOpis();
    public Artikli getArticle();
}
