package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * Stand-in for takephoto's TImage (org.devio.takephoto, not the real library): a picked photo.
 * The app only keeps a list of them, so it has no members.
 */
public class TImage implements Serializable {
}
