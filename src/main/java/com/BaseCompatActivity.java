package com;

/**
 * The screens' base under the name the trimmer uses.
 */
public class BaseCompatActivity extends BaseActivity {
}
