// Stand-in for the image-chooser library's ChosenImages: several pictures at once; this chooser only picks one.
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
