package com.dalmeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.dalmeza.R;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Walker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the current and the next walking step, each with a direction image, and reads both aloud.
 */
public class WalkingActivity extends AppCompatActivity{



    TextView first_instruction, second_instruction;
    private String status="At Origin";
    ArrayList<Walker> walkInstructions = new ArrayList<>();
    ArrayList<String> textValues= new ArrayList<>();
    ImageView first_image, second_image;
    String[] walkingValues;
    String walk_values;
    int imageView;
    TextToSpeech tts;
    String current_instructions= "";
    String distanceBitweenOriginAndDestination;
    String firstTwoValue;
    String[] current_instruction_array;
    private LatLng location;
    private String mylatlng;
    // Set once the engine made in onCreate is ready; speech asked for before then waits in textValues.
    private boolean ttsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walking);
        first_instruction = (TextView) findViewById(R.id.text_in_feet1);
        second_instruction = (TextView) findViewById(R.id.text_in_feet2);
        first_image = (ImageView) findViewById(R.id.direction_image1);
        second_image = (ImageView) findViewById(R.id.direction_image2);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                firstTwoValue = "Walking direction not found";
                walk_values = "Walking direction not found";
                distanceBitweenOriginAndDestination = "n/a";
                mylatlng = "n/a";
            } else {
                firstTwoValue = extras.getString("instructionfirst");
                walk_values = extras.getString("walking");
                distanceBitweenOriginAndDestination = extras.getString("distanceBetweenTwoPoints");
                mylatlng = extras.getString("mylatlng");
            }
        } else {
            // Only these three values come back from saved state; mylatlng keeps its default of
            // null on this path.
            firstTwoValue = (String) savedInstanceState.getSerializable("firstTwoValue");
            walk_values = (String) savedInstanceState.getSerializable("walking");
            distanceBitweenOriginAndDestination = (String) savedInstanceState.getSerializable("distanceBetweenTwoPoints");

        }

        // Initialize Text to Speech
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Missing or unsupported language data is only logged; initialisation is still
                    // reported as a success.
                    int result = tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                    ttsReady = true;
                    for (String text : textValues) {
                        sendInstruction(text);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        setData();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("firstTwoValue", firstTwoValue);
        outState.putString("walking", walk_values);
        outState.putString("distanceBetweenTwoPoints", distanceBitweenOriginAndDestination);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    //Show the instructions step by step to the user
    public void setData() {
        // Index 0 is the current step and index 1, when there is one, the next one.
        walkingValues = walk_values.split(":");// split on ':'
        imageView = R.drawable.north_t_big;
        String str;
        // Counts down, so the next step is built, stored and queued for speech before the current
        // step.
        for (int i = Math.min(1, walkingValues.length - 1); i >= 0; i--) {
            if (i == 0) {
                str = walkingValues[i];
                first_instruction.setText(str);
            } else {
                str = "Next :" + "\n" +walkingValues[i];
                second_instruction.setText(str);
            }
            if (i == 0) {
                first_image.setImageResource(imageView);
            } else {
                // The "Next :" prefix shifts the words. For example, "Next :\nTurn right on Main"
                // splits to ["Next", ":\nTurn", "right", ...], so index 2 holds the instruction's
                // second word. A one-word instruction such as "Continue" has no index 2.
                if(i==1)
                current_instruction_array=str.split(" ");
                boolean hasSecondWord = current_instruction_array.length > 2;
                if (current_instruction_array[0].equals("Continue")) {
                    imageView = R.drawable.north;
                } else if ((hasSecondWord && current_instruction_array[2].equals("right"))||current_instruction_array[1].equals("right")) {
                    imageView = R.drawable.right_right_angle;
                } else if ((hasSecondWord && current_instruction_array[2].equals("south"))||current_instruction_array[1].equals("south")) {
                    imageView = R.drawable.south;
                }
                // This check sits outside the chain above, so "left" overrides an earlier right,
                // south or north match.
                if ((hasSecondWord && current_instruction_array[2].equals("left"))||current_instruction_array[1].equals("left")) {
                    imageView = R.drawable.left_arrow;
                }
                second_image.setImageResource(imageView);
            }


            walkInstructions.add(new Walker(imageView, "", str));
            // Reset so the next pass starts again from the default image.
            imageView = R.drawable.north_t_big;
            textValues.add(str);
            sendInstruction(str);
            Log.d("wal", "wal" + walkInstructions.toString());

            // Parsed once, on the last pass; a value below 50 starts NavigationActivity. A missing
            // distance ("n/a" without extras, or null) starts nothing.
            if(i == 0 && distanceBitweenOriginAndDestination != null && !distanceBitweenOriginAndDestination.equals("n/a")
                    && new Double(distanceBitweenOriginAndDestination) < 50) {
                Intent intent1 = new Intent(WalkingActivity.this, NavigationActivity.class);
                startActivity(intent1);

            }

        }

    }

    @Override
    protected void onStart() {
        // Runs after onCreate on every start; the engine made in onCreate is kept until onDestroy,
        // so this makes one only when there is none.
        super.onStart();

        // Initialize Text to Speech
        if (tts == null)
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                } else {
                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Close the Text to Speech Library
        if (tts != null) {
            // Stop pending speech before releasing the engine; clearing the field makes a repeat
            // call skip this block.
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }

    private void sendInstruction(String text) {

        // QUEUE_ADD appends, so the two steps are spoken one after the other in loop order rather
        // than cutting each other off. Until the engine is ready, onInit speaks textValues instead.
        if (ttsReady)
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

}
