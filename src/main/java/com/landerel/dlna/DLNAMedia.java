/*
 * Holds one DLNA media item: the constructor sets URI, title, artist, album and album-icon URI,
 * and the getters only read them back. Any of them may be null.
 */
package com.landerel.dlna;

public class DLNAMedia {
    private String uri;
    private String title;
    private String artist;
    private String album;
    private String albumiconuri;

    public DLNAMedia(String uri, String title, String artist, String album, String albumiconuri) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumiconuri = albumiconuri;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumiconuri() {
        return albumiconuri;
    }
}
