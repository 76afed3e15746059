package com.telvonor.screenshot.ShowImages;

/**
 * What the drawer's View Screenshots opens: every screenshot in the grid.
 */
public class ShowAllImages extends ShowImagesGrid {
}
