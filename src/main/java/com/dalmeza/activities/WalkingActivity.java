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



    TextView firstInstructionText, secondInstructionText;
    private String status="At Origin";
    ArrayList<Walker> walkInstructions = new ArrayList<>();
    ArrayList<String> textValues= new ArrayList<>();
    ImageView firstImage, secondImage;
    String[] instructions;
    String joinedInstructions;
    int imageRes;
    TextToSpeech tts;
    String currentInstructions= "";
    String distanceBetweenOriginAndDestination;
    String firstInstruction;
    String[] nextInstructionWords;
    private LatLng location;
    private String myLatLng;
    // Set once the engine made in onCreate is ready; speech asked for before then waits in textValues.
    private boolean ttsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walking);
        firstInstructionText = findViewById(R.id.text_in_feet1);
        secondInstructionText = findViewById(R.id.text_in_feet2);
        firstImage = findViewById(R.id.direction_image1);
        secondImage = findViewById(R.id.direction_image2);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                firstInstruction = "Walking direction not found";
                joinedInstructions = "Walking direction not found";
                distanceBetweenOriginAndDestination = "n/a";
                myLatLng = "n/a";
            } else {
                firstInstruction = extras.getString("instructionfirst");
                joinedInstructions = extras.getString("walking");
                distanceBetweenOriginAndDestination = extras.getString("distanceBetweenTwoPoints");
                myLatLng = extras.getString("mylatlng");
            }
        } else {
            // Only these three values come back from saved state; myLatLng keeps its default of
            // null on this path.
            firstInstruction = (String) savedInstanceState.getSerializable("firstTwoValue");
            joinedInstructions = (String) savedInstanceState.getSerializable("walking");
            distanceBetweenOriginAndDestination = (String) savedInstanceState.getSerializable("distanceBetweenTwoPoints");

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
        outState.putString("firstTwoValue", firstInstruction);
        outState.putString("walking", joinedInstructions);
        outState.putString("distanceBetweenTwoPoints", distanceBetweenOriginAndDestination);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    //Show the instructions step by step to the user
    public void setData() {
        // Index 0 is the current step and index 1, when there is one, the next one.
        instructions = joinedInstructions.split(":");// split on ':'
        imageRes = R.drawable.north_t_big;
        String stepText;
        // Counts down, so the next step is built, stored and queued for speech before the current
        // step.
        for (int i = Math.min(1, instructions.length - 1); i >= 0; i--) {
            if (i == 0) {
                stepText = instructions[i];
                firstInstructionText.setText(stepText);
            } else {
                stepText = "Next :" + "\n" +instructions[i];
                secondInstructionText.setText(stepText);
            }
            if (i == 0) {
                firstImage.setImageResource(imageRes);
            } else {
                // The "Next :" prefix shifts the words. For example, "Next :\nTurn right on Main"
                // splits to ["Next", ":\nTurn", "right", ...], so index 2 holds the instruction's
                // second word. A one-word instruction such as "Continue" has no index 2.
                if(i==1)
                nextInstructionWords=stepText.split(" ");
                boolean hasSecondWord = nextInstructionWords.length > 2;
                if (nextInstructionWords[0].equals("Continue")) {
                    imageRes = R.drawable.north;
                } else if ((hasSecondWord && nextInstructionWords[2].equals("right"))||nextInstructionWords[1].equals("right")) {
                    imageRes = R.drawable.right_right_angle;
                } else if ((hasSecondWord && nextInstructionWords[2].equals("south"))||nextInstructionWords[1].equals("south")) {
                    imageRes = R.drawable.south;
                }
                // This check sits outside the chain above, so "left" overrides an earlier right,
                // south or north match.
                if ((hasSecondWord && nextInstructionWords[2].equals("left"))||nextInstructionWords[1].equals("left")) {
                    imageRes = R.drawable.left_arrow;
                }
                secondImage.setImageResource(imageRes);
            }


            walkInstructions.add(new Walker(imageRes, "", stepText));
            // Reset so the next pass starts again from the default image.
            imageRes = R.drawable.north_t_big;
            textValues.add(stepText);
            sendInstruction(stepText);
            Log.d("wal", "wal" + walkInstructions.toString());

            // Parsed once, on the last pass; a value below ARRIVED_METERS starts NavigationActivity.
            // A missing distance ("n/a" without extras, or null) starts nothing.
            if(i == 0 && distanceBetweenOriginAndDestination != null && !distanceBetweenOriginAndDestination.equals("n/a")
                    && new Double(distanceBetweenOriginAndDestination) < NavigationActivity.ARRIVED_METERS) {
                Intent intent = new Intent(WalkingActivity.this, NavigationActivity.class);
                startActivity(intent);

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
