package com.lorritra.edu.activity;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue
public class Forgot_Password extends AppCompatActivity {
}
