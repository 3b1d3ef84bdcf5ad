/*
 * Canvas that shows one rendered page or notice under a colored header and a rounded tab, and
 * handles scrolling, page turns and page-number entry. MainController passes an image and a mode
 * to showPage. For that mode, showPage sets the colors and soft keys and, except in navigation
 * mode, draws the tab label itself through the controller's shared renderer; paint then lays out
 * the header, tab and image from these fields. scrollY is the page's top edge: it starts just
 * under the header band and moves one renderer row per key press or tap. Soft keys drop the held
 * images first; all except Clear then pass control to the controller.
 */
package Pribeza;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PageCanvas extends Canvas implements CommandListener
{
    Command nextCommand;
    Command prevCommand;
    Command markCommand;
    Command exitCommand;
    Command okCommand;
    Command yesCommand;
    Command noCommand;
    Command goCommand;
    Command backCommand;
    Command clearCommand;
    
    /**
     * Shared with MainController: screen size, renderer and palette are read from it, and its
     * state is set before each call back.
     */
    MainController controller;
    
    Image pageImage;
    Image modeIcon;
    Image headerImage;
    Image scrollDownIcon;
    Image scrollUpIcon;
    /**
     * Digits typed on the page-number screen, at most four, cleared only by Clear or by backspace
     * keys.
     */
    StringBuffer input;
    
    Font font;
    
    /**
     * One of the mode constants below; it selects colors, soft keys, labels and the layout in
     * paint.
     */
    byte mode;
    short headerHeight;
    short rowHeight;
    int accentColor;
    int backgroundColor;
    
    int screenWidth, screenHeight;
    /**
     * Top edge of the page image. It equals headerHeight + rowHeight + 2 when unscrolled and
     * decreases as the user scrolls down.
     */
    int scrollY;
    
    PageCanvas( MainController controller )
    {
        this.controller = controller;
        screenWidth = controller.screenWidth;
        screenHeight = controller.screenHeight;
        input = new StringBuffer();
        
        setCommandListener( this );
        font = Font.getFont( Font.FACE_MONOSPACE,
                                Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        
        // The header is one renderer row plus 2 pixels. The tab row is half of that rounded up: a
        // 16-pixel header gives 8, a 17-pixel header gives 9.
        headerHeight = (short)( controller.renderer.rowHeight + 2 );
        rowHeight = (short)(headerHeight - headerHeight / 2);
        
        try
        {
            // One 200-byte buffer is read for each icon and reused for the second after the first
            // image has been created from it. Each image is built from its first 147 bytes.
            byte buffer[] = new byte[ 200 ];
            InputStream stream;    

            stream = this.getClass().getResourceAsStream( "b.png" );

            // If an icon resource is missing or reading fails, the constructor returns before any
            // Command is created, and every command field stays null.
            if( stream == null )
                return;
            
            BookReader.readFully( stream, buffer, 0, buffer.length );
            stream.close();
            scrollDownIcon = Image.createImage( buffer, 0, 147 );
            
            stream = this.getClass().getResourceAsStream( "c.png" );

            if( stream == null )
                return;
            
            BookReader.readFully( stream, buffer, 0, buffer.length );
            stream.close();
            scrollUpIcon = Image.createImage( buffer, 0, 147 );
        }
        catch( IOException e ) { return; }
        
        nextCommand = new Command( "Next", Command.SCREEN, 0 );
        prevCommand = new Command( "Prev", Command.SCREEN, 1 ); 
        markCommand = new Command( "Mark", Command.SCREEN, 2 );
        exitCommand = new Command( "Exit", Command.EXIT, 3 );
        okCommand =   new Command( "OK", Command.SCREEN, 0 );
        yesCommand =  new Command( "Yes", Command.SCREEN, 0 );
        noCommand =   new Command( "No", Command.STOP, 1 );
        goCommand =   new Command( "Go", Command.OK, 0 );
        backCommand = new Command( "Back", Command.BACK, 10 );
        clearCommand = new Command( "Clear", Command.SCREEN, 1 );  
    }
    
    /**
     * Must be called with the mode's final image, or null where the mode builds its own.
     * Navigation mode relies on modeIcon and headerImage being set by the caller beforehand, as
     * MainController.showScreen does.
     */
    final void showPage( Image pageImage, byte mode )
    {
        this.pageImage = pageImage;
        this.mode = mode;
        
        clearCommands();
        
        // Each new page starts unscrolled, just under the header band.
        scrollY = headerHeight + rowHeight + 2;

        switch( mode )
        {
            case PageCanvas.NAVIGATIONPAGE:
                accentColor = controller.pc[ SKY1 ];
                backgroundColor = controller.pc[ SKY2 ];
                
                addCommand( nextCommand );
                addCommand( prevCommand );
                addCommand( markCommand );
                addCommand( exitCommand );
                
                break;
            
            case PageCanvas.NOTICEPAGE:
                accentColor = controller.pc[ ORANGE1 ];
                backgroundColor = controller.pc[ ORANGE2 ];
                
                addCommand( okCommand );
                break;
                
            case PageCanvas.WARNINGPAGE:
                accentColor = controller.pc[ BLUE1 ];
                // The warning background is the palette entry after BLUE1, index 9.
                backgroundColor = controller.pc[ BLUE1 + 1 ];
                
                addCommand( yesCommand );
                addCommand( noCommand );
                break;
                
            case PageCanvas.COVERPAGE:
                accentColor = controller.pc[ PINK1 ];
                backgroundColor = controller.pc[ PINK2 ];
                
                addCommand( okCommand );
                break;
                
            case PageCanvas.ABOUTPAGE:
                accentColor = controller.pc[ GREEN1 ];
                backgroundColor = controller.pc[ GREEN2 ];
                 
                addCommand( okCommand );
                break;
                
            case PageCanvas.MESSAGEPAGE:
                accentColor = controller.pc[ PINK1 ];
                backgroundColor = controller.pc[ PINK2 ];
                 
                addCommand( okCommand );
                break;
                
            case PageCanvas.PAGENUMBERPAGE:
                // Only the accent is set here; backgroundColor keeps the value from the previous
                // mode, and paint does not use it in this mode.
                accentColor = 0x00D0D0FF;
                
                addCommand( goCommand );
                addCommand( backCommand );
                addCommand( clearCommand );
                break;
        }
        
        controller.renderer.height = (short)controller.renderer.rowHeight;
        controller.renderer.rightToLeft = true;
        
        if( mode == PageCanvas.PAGENUMBERPAGE )
        {
            final byte pageNumberMessage[] = { 
                (byte)0x3E, (byte)0x5A, (byte)0x3D, (byte)0xE0, 
                (byte)0x3E, (byte)0x21, (byte)0xD2, (byte)0xD2,
                (byte)0xD2, (byte)0xE1 };
            
            final byte pageNumberHeader[] = { 
                (byte)0x47, (byte)0x7C, (byte)0x53, (byte)0x2D, 
                (byte)0x16, (byte)0xE0, (byte)0x48, (byte)0x77, 
                (byte)0x71, (byte)0x21, (byte)0xE0, (byte)0x4F, 
                (byte)0x6A, (byte)0x2D, (byte)0x2B, (byte)0xE0, 
                (byte)0x50, (byte)0x62, (byte)0x5A, (byte)0xE0, 
                (byte)0x45, (byte)0x6A, (byte)0x2B, (byte)0xE0, 
                (byte)0x2D, (byte)0x26, (byte)0xE0, (byte)0x3D, 
                (byte)0x26, (byte)0x2D, (byte)0x2B, (byte)0xE0, 
                (byte)0x4C, (byte)0x7D, (byte)0x7E, (byte)0x58, 
                (byte)0xC6, (byte)0xE1 };
            
            final byte pageNumberTexts[][] = 
            { pageNumberHeader, pageNumberMessage };
            
            // The first label is drawn into a 50-pixel row on the accent color.
            controller.renderer.width = 50;
            controller.renderer.background = 0x00D0D0FF;
            
            controller.renderer.drawTextRange( pageNumberTexts[ 1 ], 
                            (short)0, (short)pageNumberTexts[ 1 ].length );
            
            // The header label is also this screen's mode icon, which taps in the left column
            // measure against.
            this.modeIcon = this.headerImage = controller.renderer.buffer;
            
            // The second text becomes the page image and replaces the one passed in. It is drawn
            // on white, almost the full screen width.
            controller.renderer.width = (short)( screenWidth - 10 );
            controller.renderer.background = WHITE;
            
            controller.renderer.drawTextRange( pageNumberTexts[ 0 ], 
                            (short)0, (short)pageNumberTexts[ 0 ].length );
            
            this.pageImage = controller.renderer.buffer;
        }
        else if( mode != PageCanvas.NAVIGATIONPAGE )
        {
            // header labels for modes 1 to 5
            final byte noticeLabel[] = { (byte)0x3F, (byte)0x7E, (byte)0x53, (byte)0x3B };
            final byte warningLabel[] = { (byte)0x40, (byte)0x53, (byte)0x51, (byte)0x7E,
                               (byte)0x58 };
            final byte aboutLabel[] = { (byte)0x45, (byte)0x61, (byte)0x53 };
            final byte coverLabel[] = { (byte)0x2D, (byte)0x26, (byte)0x25, (byte)0x7D,
                               (byte)0x7C, (byte)0x53 };
            final byte messageLabel[] = { (byte)0x2B, (byte)0x2D, (byte)0x3E, (byte)0x53,
                               (byte)0x2D, (byte)0x16 };
            
            final byte modeLabels[][] = { noticeLabel, warningLabel, aboutLabel,
                                              coverLabel, messageLabel };

            // The tab label is drawn into a 40-pixel row on the mode's accent color, so it blends
            // into the tab that paint fills with that color. The array index is mode - 1, so
            // ABOUTPAGE (3) picks aboutLabel.
            controller.renderer.width = 40;
            controller.renderer.background = accentColor;

            controller.renderer.drawTextRange( modeLabels[ mode - 1 ], 
                            (short)0, (short)modeLabels[ mode - 1 ].length );
                    
            this.modeIcon = controller.renderer.buffer;
        }
        
        repaint();
    }

    /**
     * Removing a command that is not on the canvas has no effect, so all ten can be removed
     * whatever the previous mode added.
     */
    private void clearCommands()
    {
        removeCommand( nextCommand );
        removeCommand( prevCommand );
        removeCommand( markCommand );
        removeCommand( exitCommand );
        removeCommand( okCommand );
        removeCommand( yesCommand );
        removeCommand( noCommand );
        removeCommand( goCommand );
        removeCommand( backCommand );
        removeCommand( clearCommand );
    }
    
    /**
     * PAINTING VIEW METHODS
     */
    protected final void paint( Graphics g )
    {
        // The input box is wide enough for four digits plus 10 pixels, matching the four-character
        // limit in keyRepeated.
        int inputTextWidth = font.charWidth('0') * 4 + 10;
         
        g.setFont( font );
        g.setColor( bkColor );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        
        if( mode == PageCanvas.PAGENUMBERPAGE )
        {
            g.setColor( accentColor );
            g.fillRect( 0, 0, screenWidth, headerHeight );

            g.drawImage( headerImage, screenWidth - 
                            5, 1, Graphics.TOP | Graphics.RIGHT );
            g.drawImage( pageImage, screenWidth - 5, 
                            scrollY, Graphics.TOP | Graphics.RIGHT );
            
            g.drawRect( screenWidth / 2 - inputTextWidth / 2, 
                        scrollY + pageImage.getHeight() + 10,
                        inputTextWidth,
                        font.getHeight() + 2 );
            
            g.setColor( BLACK );
            g.drawString( input.toString(), screenWidth / 2,
                        scrollY + pageImage.getHeight() + 11,  
                        Graphics.TOP | Graphics.HCENTER );
        }
        else 
        {
            if( pageImage != null )
                g.drawImage( pageImage, screenWidth / 2 + 3, 
                             scrollY, Graphics.TOP | Graphics.HCENTER );

            g.fillRect( 0, 0, screenWidth, headerHeight + rowHeight + 2 );
            
            g.setColor( backgroundColor );
            g.fillRect( 0, 0, screenWidth, headerHeight );
            g.setColor( WHITE );

            if( mode == PageCanvas.NAVIGATIONPAGE )
            {
                g.setColor( 0x00BBBBAA );
                g.drawImage( headerImage, 2, 1, Graphics.TOP | Graphics.LEFT );
                // The gray rounded rectangle, one pixel lower and one wider, is a shadow under the
                // tab. Starting at x = -40 leaves only the right rounded end visible, ending near
                // x = 60.
                g.fillRoundRect( -40, rowHeight + 1, 101, headerHeight,
                                    headerHeight, headerHeight );

                g.setColor( accentColor );
                g.fillRoundRect( -40, rowHeight, 100, headerHeight,
                                    headerHeight, headerHeight );

                // The mode icon is centered at x = 25, inside the visible part of the tab.
                g.drawImage( modeIcon, 25, rowHeight + 1, 
                                Graphics.TOP | Graphics.HCENTER );  
            }
            else
            {
                g.setColor( WHITE );
                g.drawString( "Pribeza", 5, 1, Graphics.TOP | Graphics.LEFT );
                
                g.setColor( 0x00BBBBAA );
                // In the other modes the tab sits at the right edge: it starts 60 pixels from the
                // right and runs past the screen. Its icon is centered 30 pixels from the right
                // edge.
                g.fillRoundRect( screenWidth - 60, rowHeight + 1, 99,
                                    headerHeight, headerHeight, headerHeight );

                g.setColor( accentColor );
                g.fillRoundRect( screenWidth - 60, rowHeight, 100,
                                    headerHeight, headerHeight, headerHeight );


                g.drawImage( modeIcon, screenWidth - 30, rowHeight + 1 ,
                                    Graphics.TOP | Graphics.HCENTER );

            }
        }
       
        // The down arrow appears while the image still reaches past the bottom of the screen. The
        // up arrow appears once scrollY has moved above its starting point.
        if( pageImage.getHeight() > screenHeight - scrollY )
            g.drawImage( scrollDownIcon, 1, screenHeight - 8, 
                                            Graphics.TOP | Graphics.LEFT );
        
        if( scrollY < headerHeight + rowHeight + 2 )
            g.drawImage( scrollUpIcon, 1, headerHeight + rowHeight + 2,
                                            Graphics.TOP | Graphics.LEFT );
    }
    
    protected final void keyPressed( int keyCode )
    {
        // Pressing and holding a key run the same code, so a held key keeps scrolling or typing.
        keyRepeated( keyCode );
    }
    
    protected final void keyRepeated( int keyCode )
    {
        switch( getGameAction( keyCode ) )
        {
            case Canvas.UP:
                // Scrolling up stops at the start position. With a 26-pixel start and 14-pixel
                // rows, one DOWN gives 12 and one UP returns to 26.
                if( scrollY < headerHeight + rowHeight + 2 )
                    scrollY += controller.renderer.rowHeight;
                break;
                
            case Canvas.DOWN:
                if( pageImage.getHeight() > screenHeight - scrollY )
                    scrollY -= controller.renderer.rowHeight;
                break;
                
            case Canvas.RIGHT:
                if( mode == NAVIGATIONPAGE)
                    commandAction( nextCommand, this );
                break;
                
            case Canvas.LEFT:
                if( mode == NAVIGATIONPAGE )
                    commandAction( prevCommand, this );
                break;
        }
        
        // Both switches run for every key. Where a number key is also a game action on a device,
        // that one press both scrolls and adds a digit. Digits are collected in any mode but shown
        // only on the page-number screen.
        switch( keyCode )
        {
            case Canvas.KEY_NUM0: 
                if( input.length() < 4 )
                    input.append( '0' );
                break;

            case Canvas.KEY_NUM1: 
                if( input.length() < 4 )
                    input.append( '1' );
                break;

            case Canvas.KEY_NUM2: 
                if( input.length() < 4 )
                    input.append( '2' );
                break;

            case Canvas.KEY_NUM3: 
                if( input.length() < 4 )
                    input.append( '3' );
                break;

            case Canvas.KEY_NUM4: 
                if( input.length() < 4 )
                    input.append( '4' );
                break;

            case Canvas.KEY_NUM5: 
                if( input.length() < 4 )
                    input.append( '5' );
                break;

            case Canvas.KEY_NUM6: 
                if( input.length() < 4 )
                    input.append( '6' );
                break;

            case Canvas.KEY_NUM7: 
                if( input.length() < 4 )
                    input.append( '7' );
                break;

            case Canvas.KEY_NUM8:
                if( input.length() < 4 )
                    input.append( '8' );
                break;

            case Canvas.KEY_NUM9: 
                if( input.length() < 4 )
                    input.append( '9' );
                break;

            // Key code -8 removes the last digit. Other keys whose names contain CLEAR or
            // BACK_SPACE do the same in the default branch.
            case -8: 
                if( input.length() > 0 )
                    input.delete( input.length() - 1, input.length() );
                break;

            default:
                if( input.length() > 0 && 
                    ( 
                      getKeyName( keyCode )
                        .toUpperCase().indexOf( "CLEAR" ) != -1 || 
                      getKeyName( keyCode )
                        .toUpperCase().indexOf( "BACK_SPACE" ) != -1
                    ) 
                  )
                    input.delete( input.length() - 1, input.length() );
                break;
        }
        
        repaint();
    }
    
    private void clearImages()
    {
        pageImage = null;
        modeIcon = null;
        headerImage = null;
    }
    
    /**
     * SOFT KEYS TASK HANDLERS
     */
    public final void commandAction( Command c, Displayable d )
    {
        // The held images are dropped before any handling. Each screen shown next supplies new
        // images through showPage.
        clearImages();
        
        if( c.equals( okCommand ) )
        {            
            // OK, Exit and Back all lead to the menu; showScreen ignores its image argument in
            // MENU state.
            controller.state = MainController.MENU;
            controller.showScreen( null );
        }
        else if( c.equals( nextCommand ) )
        {
            controller.state = MainController.NEXT;
            controller.advance();
        }
        
        else if( c.equals( prevCommand ) )
        {
            controller.state = MainController.PREV;
            controller.advance();
        }
        
        else if( c.equals( markCommand ) )
            controller.showNameForm();
        
        else if( c.equals( exitCommand ) )
        {
            controller.state = MainController.MENU;
            controller.showScreen( null );
        }
        
        // Go with no digits typed asks for page 0, which is out of range.
        else if( c.equals( goCommand ) )
            controller.openPage( input.length() == 0 ? 0 : Integer.parseInt( input.toString() ) );
        
        else if( c.equals( clearCommand ) )
        {
            input.delete( 0, input.length() );
            // the images were dropped above, so the screen is built again for its mode
            showPage( null, mode );
        }
        
        else if( c.equals( backCommand ) )
        {
            controller.state = MainController.MENU;
            controller.showScreen( null );
        }
    }
    
    protected final void pointerPressed( int x, int y )
    {
        if( x < 16 )
        {   
            // The left 16-pixel column is split at the lower edge of a modeIcon-high band centered
            // on the screen. With a 208-pixel screen and a 14-pixel icon the split is 97 + 14 =
            // 111, and taps below it scroll down.
            if( y > ( ( screenHeight - modeIcon.getHeight() )  / 2 ) + 
                    ( modeIcon.getHeight() ) )
            {
                if( pageImage.getHeight() > screenHeight - scrollY )
                    scrollY -= controller.renderer.rowHeight;
            }
            else if( scrollY < headerHeight + rowHeight + 2 )
                scrollY += controller.renderer.rowHeight;
            
            repaint();
        }
    }
    
    /**
     * Modes passed to showPage. MainController maps its states to these as state - 1, and showPage
     * indexes its tab labels by mode - 1.
     */
    final static byte NAVIGATIONPAGE = 0;
    final static byte NOTICEPAGE = 1;
    final static byte WARNINGPAGE = 2;
    final static byte ABOUTPAGE = 3;
    final static byte COVERPAGE = 4;
    final static byte MESSAGEPAGE = 5;
    final static byte PAGENUMBERPAGE = 6;
        
    final static int  WHITE = 0x00FFFFFF;
    /**
     * Plain RGB used to clear the whole canvas at the start of paint; the color constants below
     * are palette indices instead.
     */
    final static int bkColor = 0x00FFFFFF;
    
    /**
     * Indices into controller.pc, not colors. BLACK is passed straight to setColor, where 0 is
     * black.
     */
    static final byte GREEN1 = 10;
    static final byte GREEN2 = 11;
    static final byte SKY1 = 12;
    static final byte SKY2 = 13;
    static final byte BLUE1 = 8;
    static final byte BLACK = 0;
    static final byte ORANGE1 = 6;
    static final byte ORANGE2 = 7;
    static final byte PINK1 = 14;
    static final byte PINK2 = 15;
    
}
