package com.lorritra.edu.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue
public class HomeActivity extends AppCompatActivity {
    public static boolean clearFragments;
    public static View search_txtview;
}
