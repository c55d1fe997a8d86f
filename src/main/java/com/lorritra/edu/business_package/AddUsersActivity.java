package com.lorritra.edu.business_package;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written by its issue
public class AddUsersActivity extends AppCompatActivity {
}
