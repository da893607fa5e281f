/*
 * Plain mutable holder for one news item: the constructor copies its five arguments into public
 * fields, and newsID is the server's numeric id.
 */
package gq.diginets.almoosawihospital.almoosawi;

/**
 * One news item as the server sends it.
 */
public class NewsListItem {
    public String title, date, imageUrl, details;
    public int newsID;

    public NewsListItem(String title, String date, String imageUrl, String details, int newsID) {
        this.title = title;
        this.date = date;
        this.imageUrl = imageUrl;
        this.details = details;
        this.newsID = newsID;
    }
}
