/*
 * Keeps the PDF output settings (page margin, page orientation, output scale and the line style
 * between tasks) as int fields. outSettings writes them as one comma-separated string, and
 * setSetting reads that string back in the same order. settingsFrame opens a dialog filled from
 * the current fields and writes the choices back only when "Speichern" is pressed. The three
 * setMargins helpers place each row in a SpringLayout: a label column on the left, an input column
 * to its right, and further options stacked under the first input.
 */
package dravino;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

public class Druck {
	// Refences
	Dravino dravino;
	
	
	public Druck(Dravino c) {
		dravino=c;	
	}
	
	// finals
  static final int
    STYLE_LINE_NONE=0,
    STYLE_LINE_SOLID=1,
    STYLE_LINE_DOTTED=2,
    
    QUERFORMAT=1,
    HOCHFORMAT=0,
    
    OUTPUT_SMALL=0,
    OUTPUT_NORMAL=1;
  
	// daten
  int margin=15,
  		styleLinienAufgaben=STYLE_LINE_DOTTED,
  		pageOrientation=HOCHFORMAT,
  		outputSize=OUTPUT_NORMAL;

  /**
   * The field order here must match the index order in setSetting. Defaults give "15,0,1,2".
   */
  public String outSettings(){
  	return	margin + "," + pageOrientation + "," + outputSize + "," + styleLinienAufgaben;
  } // end outSettings
  
  public void setSetting(String set){
  	// The input needs at least four comma-separated integers. Fewer values throw
  	// ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException. Values
  	// are stored without a range check.
  	String[] values=set.split(",");
  	margin=Integer.parseInt(values[0]);
  	pageOrientation=Integer.parseInt(values[1]);
  	outputSize=Integer.parseInt(values[2]);
  	styleLinienAufgaben=Integer.parseInt(values[3]);
  }
  
  public void settingsFrame() {
  	final JFrame f=new JFrame("PDF Einstellungen");
		Container contentPane=f.getContentPane();

		SpringLayout layout = new SpringLayout();
		contentPane.setLayout(layout);
		
    //			RAND
    JLabel label=new JLabel("Seitenrand (mm): ");
		contentPane.add(label);

		final JSpinner sp=new JSpinner();
		// The spinner limits the margin to 5..30 mm in steps of 1. The stored margin must already
		// lie in that range, because SpinnerNumberModel throws IllegalArgumentException when the
		// start value is outside its bounds.
		sp.setModel(new SpinnerNumberModel(margin, 5, 30, 1));
		contentPane.add(sp);	
		
		setMarginsLabel(layout,contentPane,label,null);
		setMarginsInput(layout,contentPane, sp,label);

        //			FORMAT
		JLabel l2=new JLabel("Seitenformat: ");
		contentPane.add(l2);
		setMarginsLabel(layout, contentPane, l2, label);

		final JRadioButton rb_quer =new JRadioButton("Querformat");
		final JRadioButton rb_hoch=new JRadioButton("Hochformat");
		// An unknown orientation value selects neither button. Saving then stores QUERFORMAT,
		// because only a selected rb_hoch yields HOCHFORMAT.
		switch(pageOrientation){
		case HOCHFORMAT:rb_hoch.setSelected(true);break;
		case QUERFORMAT:rb_quer.setSelected(true);break;
		}
		
		final ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rb_hoch);
		buttonGroup.add(rb_quer);
		
		contentPane.add(rb_hoch);
		setMarginsInput(layout,contentPane,rb_hoch,l2);
		
		contentPane.add(rb_quer);
		setMarginsFollow(layout,rb_quer,rb_hoch);

        //			GROESSE
		JLabel l3=new JLabel("Skalierung: ");
		contentPane.add(l3);
		setMarginsLabel(layout, contentPane, l3, rb_quer);

		final JRadioButton rb_normal=new JRadioButton("Normal");
		final JRadioButton rb_small=new JRadioButton("Klein");
		// As with orientation, an unknown size value leaves both buttons off, and saving then
		// stores OUTPUT_SMALL.
		switch(outputSize){
		case OUTPUT_SMALL:rb_small.setSelected(true);break;
		case OUTPUT_NORMAL:rb_normal.setSelected(true);break;
		}
		
		final ButtonGroup bg2 = new ButtonGroup();
		bg2.add(rb_normal);
		bg2.add(rb_small);
		
		contentPane.add(rb_normal);
		setMarginsInput(layout, contentPane, rb_normal, l3);
		
		contentPane.add(rb_small);
		setMarginsFollow(layout, rb_small,rb_normal);
		
        //			LINIEN
		JLabel l4=new JLabel("Trennung Aufgaben: ");
		contentPane.add(l4);
		setMarginsLabel(layout, contentPane, l4, rb_small);
		
		final JRadioButton rb_none=new JRadioButton("Ohne Linie");
		final JRadioButton rb_solid=new JRadioButton("Durchegende Linie");
		final JRadioButton rb_dotted=new JRadioButton("Gestrichelte Linie");
		// If the style value matches no case, no button is selected. None of the three checks on
		// save matches either, so the old value is kept.
		switch(styleLinienAufgaben){
		case STYLE_LINE_NONE:		rb_none.setSelected(true);break;
		case STYLE_LINE_SOLID:		rb_solid.setSelected(true);break;
		case STYLE_LINE_DOTTED:	rb_dotted.setSelected(true);break;
		}
		
		final ButtonGroup bg3 = new ButtonGroup();
		bg3.add(rb_none);
		bg3.add(rb_dotted);
		bg3.add(rb_solid);
		contentPane.add(rb_none);
		setMarginsInput(layout, contentPane, rb_none, l4);
		
		contentPane.add(rb_dotted);
		setMarginsFollow(layout, rb_dotted, rb_none);
		
		contentPane.add(rb_solid);
		setMarginsFollow(layout, rb_solid, rb_dotted);
		
        //			BUTTONS
		JButton b = new JButton("Abbrechen");
		// Closing with "Abbrechen" leaves every setting field unchanged.
		b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				f.dispose();
			}
		});
				
		contentPane.add(b);
		layout.putConstraint(SpringLayout.WEST,b,30,SpringLayout.WEST,contentPane);
		layout.putConstraint(SpringLayout.NORTH,b,10,SpringLayout.SOUTH, rb_solid);
		b.setPreferredSize(new Dimension(200,50));
		
		JButton ok = new JButton("Speichern");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
				// RAND
				margin=(Integer) sp.getValue();
				
				// GROESSE	
				outputSize=rb_normal.isSelected()?OUTPUT_NORMAL:OUTPUT_SMALL;
				
				// FORMAT				
				pageOrientation=rb_hoch.isSelected()?HOCHFORMAT:QUERFORMAT;
						
				// LINIEN						
				if(rb_solid.isSelected()) styleLinienAufgaben=Druck.STYLE_LINE_SOLID;
				if(rb_none.isSelected()) styleLinienAufgaben=Druck.STYLE_LINE_NONE;
				if(rb_dotted.isSelected()) styleLinienAufgaben=Druck.STYLE_LINE_DOTTED;
								
				f.dispose();
			}
		});
		contentPane.add(ok);
		layout.putConstraint(SpringLayout.WEST,ok,0,SpringLayout.WEST,rb_solid);
		layout.putConstraint(SpringLayout.NORTH,ok,10,SpringLayout.SOUTH, rb_solid);
		ok.setPreferredSize(new Dimension(300,50));
		
		// These two constraints give the content pane its size for pack(). With the spinner at x
		// 240 and 300 wide, the east edge becomes 240+300+30 = 570.
		layout.putConstraint(SpringLayout.SOUTH,contentPane,30,SpringLayout.SOUTH,b);
		layout.putConstraint(SpringLayout.EAST,contentPane,30,SpringLayout.EAST,sp);
		
		f.pack();
		f.setResizable(false);
		// Centres the dialog over the main frame.
		f.setLocationRelativeTo(dravino.mf);
		f.setVisible(true);
  } // end settingsFrame
  /**
   * The first label sits 30 px below the top. Each later label sits 10 px below the lowest control
   * of the row above, so rows with several options push the next label down.
   */
  public void setMarginsLabel(SpringLayout layout,Container cp,JComponent c, JComponent above){
  	layout.putConstraint(SpringLayout.WEST ,c,30,SpringLayout.WEST,cp);
	  if(above==null)	layout.putConstraint(SpringLayout.NORTH,c,30,SpringLayout.NORTH,cp);
	  else layout.putConstraint(SpringLayout.NORTH,c,10,SpringLayout.SOUTH, above);
		c.setBackground(Color.WHITE);c.setOpaque(true);
		c.setPreferredSize(new Dimension(200,50));
		c.setBorder(BorderFactory.createEmptyBorder(	0, 15, 0, 0) );
  } // end setMarginsLabel
  public void setMarginsInput(SpringLayout layout,Container cp,JComponent c, JComponent left){
  	// The input column starts at x 240, which is the label's 30 px offset plus its 200 px width
  	// plus a 10 px gap. The input is aligned with the top of its label.
  	layout.putConstraint(SpringLayout.WEST ,c,240,SpringLayout.WEST,cp);
    layout.putConstraint(SpringLayout.NORTH,c,0,SpringLayout.NORTH,left);
		c.setBackground(Color.WHITE);c.setOpaque(true);
		c.setPreferredSize(new Dimension(300,50));
		c.setBorder(BorderFactory.createEmptyBorder(	0, 15, 0, 0) );
  } // end setMarginsInput
  public void setMarginsFollow(SpringLayout layout,JComponent c, JComponent above){
		// Places an option directly under the previous one with the same left edge and no gap.
		layout.putConstraint(SpringLayout.WEST,c,0,SpringLayout.WEST,above);
		layout.putConstraint(SpringLayout.NORTH,c,0,SpringLayout.SOUTH, above);
		c.setBackground(Color.WHITE);c.setOpaque(true);
		c.setPreferredSize(new Dimension(300,50));
		c.setBorder(BorderFactory.createEmptyBorder(	0, 15, 0, 0) );
  }
	
}
