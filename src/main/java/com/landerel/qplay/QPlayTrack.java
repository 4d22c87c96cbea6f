/*
 * Public, mutable fields describing one track, including a list of its URIs.
 */
package com.landerel.qplay;

import java.util.List;

public class QPlayTrack {
    public String songID;
    public String title;
    public String creator;
    public String album;
    public String albumArtURI;
    public List<String> trackURIs;
}
