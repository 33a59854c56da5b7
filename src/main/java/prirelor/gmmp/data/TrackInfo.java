/*
 * Plain mutable holder for a track's text metadata fields, all public.
 */
package prirelor.gmmp.data;

public class TrackInfo {
    public String album;
    public String artist;
    public String comment;
    public String genre;
    public String title;
}
