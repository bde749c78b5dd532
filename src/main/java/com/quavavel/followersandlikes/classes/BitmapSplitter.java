/*
 * Piece size comes from integer division, so leftover pixels on the right and bottom edges are
 * dropped: a 1000 x 1000 picture gives nine 333 x 333 pieces and loses the last pixel column and
 * row. All nine listener calls happen inside the constructor, before it returns.
 */
package com.quavavel.followersandlikes.classes;

import android.graphics.Bitmap;

/**
 * Cuts a picture into a 3 x 3 grid of equal pieces and hands each to the listener, row by row from the top left.
 */
public class BitmapSplitter {

    private static final int GRID_SIZE = 3;

    public interface OnPieceListener {
        void onPiece(Bitmap piece);
    }

    public BitmapSplitter(Bitmap bitmap, OnPieceListener listener) {
        int pieceWidth = bitmap.getWidth() / GRID_SIZE;
        int pieceHeight = bitmap.getHeight() / GRID_SIZE;

        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                listener.onPiece(Bitmap.createBitmap(bitmap, column * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight));
            }
        }
    }
}
