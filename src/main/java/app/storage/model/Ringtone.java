/*
 * One ringtone's data; every field is a boxed type, so each may be null.
 */
package app.storage.model;

public class Ringtone {
    public Integer id;
    public String name;
    public String music;
    public String picture;
    public Boolean isFavorite;
    public Boolean isNew;
    public Boolean isAd;

    public String getMusic() {
        return music;
    }
}
