/*
 * Shows a cover-flow carousel of five program thumbnails loaded from URLs, with a separate bubble
 * image that changes to match the selected cover. onCreate sets the bubble for position 0 first,
 * then attaches a FlowImageAdapter over the URL array to the CoverFlow and selects position 0.
 * Selection changes go to bubbleSetup, which looks up the bubble drawable by the same index; taps
 * only print the position.
 */
package com.bradatra.secondscreen.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bradatra.secondscreen.adapter.FlowImageAdapter;
import com.bradatra.secondscreen.mnctv.R;

import java.util.ArrayList;

public class MainActivity extends Activity 
{

    private ArrayList<Integer> imgList=new ArrayList<Integer>();

    /**
     * Bubble drawables, lined up by index with the five urls entries; position n in the carousel
     * shows myImageList[n].
     */
    int[]       myImageList         = new int[]{R.drawable.loading_01, R.drawable.loading_02, R.drawable.loading_03, R.drawable.loading_04, R.drawable.loading_05};
    private String[]   urls  = new String[]{"http://media.example/storage/secondscreen/program/thumb/52c1e7817c7bd1.png"
											, "http://media.example/storage/secondscreen/program/thumb/52b93c112bd8e1.png"
											, "http://media.example/storage/secondscreen/program/thumb/52b95d98907291.png"
											, "http://media.example/storage/secondscreen/program/thumb/530314cf95e521.png"
											, "http://media.example/storage/secondscreen/program/thumb/53031c296380a1.png"
											};
    ImageView             itemBubble;
    FlowImageAdapter      adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
	    itemBubble=(ImageView)findViewById(R.id.itemBubble);

        // Sets the bubble before the carousel exists, so it matches the initial selection of 0
        // made below.
        beginSetup(0); //mulai dari posisi 0
        Integer[] integers = imgList.toArray(new Integer[imgList.size()]);
        adapter = new FlowImageAdapter(MainActivity.this, this, R.layout.item_adapter_cover, urls, 380, 320);

		
        CoverFlow  galleryFlow = (CoverFlow) findViewById(R.id.coverflow);
        galleryFlow.setAdapter(adapter);
        
        galleryFlow.setSelection(0);

        galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        									{
        										public void onItemClick(AdapterView<?> arg0,View arg1,int position,long arg3)
        										{
        								           System.out.println("Item data : "+position);
                                                }
        									});

        galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                                {
                                                    public void onItemSelected(AdapterView<?> arg0,View arg1,int position,long arg3)
                                                    {
                                                        System.out.println("Item selected : "+position);
                                                        // Keeps the bubble in step with the cover that is
                                                        // now centered.
                                                        bubbleSetup(position);
                                                    }
                                                    public void onNothingSelected(AdapterView<?> arg0)
                                                    {
                                                    }
                                                });
    }
    
    private void beginSetup(int i)
    {
    	bubbleSetup(i); //tahap ini mengeset BubbleItem harus sesuai dengan index value itemImage yang ada pada coverflow
    }
    
    //cover flow pertamakali harus di set pada postion 0(zero)
    private void bubbleSetup(int i)
    {
    	// Indexes the array directly, so i must be from 0 to 4; a larger position would throw
    	// ArrayIndexOutOfBoundsException.
    	itemBubble.setImageResource(myImageList[i]);
  
    }
}
