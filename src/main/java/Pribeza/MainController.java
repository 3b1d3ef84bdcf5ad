/*
 * Drives the reader. It sizes pages from the screen, opens a PageNavigator store, turns store text
 * into images through one shared PageRenderer, and hands those images to a menu canvas or a page
 * canvas. One byte field, state, carries the outcome between steps. Callers set it before advance
 * or showScreen, failed store calls copy their status into it, and showNotice maps it to a message
 * and then to NOTICE or LONGNOTICE. Each renderer call here first sets width, height, background
 * and direction, then reads renderer.buffer. The constructor must run first, since it builds the
 * renderer and both canvases and opens the store.
 */
package Pribeza;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

final class MainController
{
    Pribeza_2 midlet;
    MenuCanvas listScreen;
    PageCanvas pageScreen;
    int screenWidth, screenHeight;
    PageRenderer renderer;
    /**
     * Holds either the screen to show or the request to act on. NEXT and PREV share the values 1
     * and 2 with PAGE and LONGNOTICE, so what a value means depends on the method that reads it.
     */
    byte state;
    
    public MainController( Pribeza_2 midlet, int w, int h )
    {
        int rh;
        short size;
        
        this.midlet = midlet;
        screenWidth = w;
        screenHeight = h;
        // The renderer and the screen size are set before the canvases are built, because the
        // PageCanvas constructor reads controller.screenWidth, controller.screenHeight and
        // controller.renderer.rowHeight.
        renderer = new PageRenderer();
        
        renderer.loadGlyphs();
        
        listScreen = new MenuCanvas( this ); 
        pageScreen = new PageCanvas( this );
        
        // rh is the band above the page text: header, tab row and 2 pixels. This is the same sum
        // that PageCanvas.showPage uses as the starting scrollY.
        rh = pageScreen.headerHeight;
        rh += pageScreen.rowHeight + 2;
               
        // Page size in bytes comes from the text area divided by renderer.rowHeight * 5. For a
        // 176x208 screen with a 14-pixel row, headerHeight is 16 and rowHeight is 8, so rh = 26
        // and size = 163 * 182 / 70 = 423.
        size = (short)( ( screenWidth - 13 ) * ( screenHeight - rh ) / ( renderer.rowHeight * 5 ) );
        
        store = new PageNavigator();
        store.pageSize = size;
        // The same size also caps the renderer's maxInput, so a page's bytes and the renderer's
        // input limit stay equal.
        renderer.maxInput = size;
        
        store.open();
               
        // The title is rendered on both outcomes. Only a failure copies the status into state; on
        // success state keeps its default 0, which is MENU.
        if( store.status != SUCCESS )
        {
          showTitle();
          state = store.status;
        } 
        else showTitle();
    }
    
    /**
     * Makes the canvas for the current state visible. The parameter is the page or notice image
     * and hides the titleImage field, which is reached as this.titleImage.
     */
    final void showScreen( Image titleImage )
    {
        Display display;
        Canvas screen;
        byte stringBuffer[];
        
        switch( state )
        {
            case MENU:
                listScreen.showMenu( (byte)0 );
                screen = listScreen;
                display = Display.getDisplay( midlet );
                break;
               
            case PAGE:
               // For a text page, the current page number is rendered into a 45-pixel label on the
               // SKY1 color and becomes the navigation tab's icon. The title row goes into the
               // header.
               stringBuffer = toDigits( store.currentPage );
                
                renderer.background = pc[ PageCanvas.SKY1 ];
                renderer.width = 45;
                renderer.height = (short)renderer.rowHeight;
                renderer.rightToLeft = true;
                
                renderer.drawTextRange( stringBuffer, 
                             (short)0, (short)stringBuffer.length );
                
                pageScreen.modeIcon = renderer.buffer;
                pageScreen.headerImage = this.titleImage;
                pageScreen.showPage( titleImage, NAVIGATIONPAGE );
                
                screen = pageScreen;
                display = Display.getDisplay( midlet );
                break;
                
            default:                
                // Every other state is shown as a PageCanvas mode one lower. For example, NOTICE
                // (4) opens ABOUTPAGE (3), LONGNOTICE (2) opens NOTICEPAGE (1) and PAGECOUNTPAGE
                // (6) opens MESSAGEPAGE (5).
                pageScreen.showPage( titleImage, (byte)( state - 1 ) );
                screen = pageScreen;
                display = Display.getDisplay( midlet );
        }
        
        display.setCurrent( screen );
    }
    
    /**
     * Renders the store's title bytes right-to-left into one row that is the screen width minus 4.
     * The result is kept in titleImage for the navigation header.
     */
    private void showTitle()
    {                
        byte length = (byte)store.titleBytes.length;
         
        renderer.background = pc[ PageCanvas.SKY2 ];
        renderer.width = (short)( screenWidth - 4 );
        renderer.height = (short)renderer.rowHeight; 
        renderer.rightToLeft = true;
         
        renderer.drawTextRange( store.titleBytes, (short)0, (short)length );
        
        titleImage = renderer.buffer; 
    }
    
    /**
     * The caller must set state to NEXT, PREV or MENU first. MENU reloads the current page, which
     * is how a page is redrawn after a bookmark is added. A failed store call turns its status
     * into a notice; otherwise the new page is rendered and shown.
     */
    final void advance()
    {
        switch( state )
        {
           case NEXT: 
               store.nextPage();
               break;

           case PREV: 
               store.previousPage();
               break;
               
           case MENU:
               store.reloadPage();
               break;
        }
        // status is read even when state matched no case and no store call was made, so it then
        // reflects the last store operation.
        if( store.status != SUCCESS )
        {
            state = store.status; 
            showNotice();
        }
        else showCurrentPage();
    }
    
    final void addBookmark( String name )
    {
        store.addEntry( name );
        
        // A failed addEntry always shows the KEYERROR notice, whatever status the store reported.
        if( store.status != SUCCESS ) {
            state = KEYERROR;
            showNotice();
        } else {
            // Setting MENU before advance makes advance reload and show the page the user was
            // reading.
            state = MENU;
            advance();
        }
    }

    /**
     * The name form is built on first use and reused afterwards.
     */
    final void showNameForm()
    {
        if( nameForm == null )
            nameForm = new NameForm( this );
        
        Display.getDisplay( midlet ).setCurrent( nameForm );
    }
    
    /**
     * Builds one label per stored entry, with the entry's text followed by its page number, and
     * shows them in the menu canvas.
     */
    final void showList()
    {
        byte stringBuffer[][];
        Entry page[];
        byte pageNumber[];
        int i;
        byte j;
        
        page = store.getEntries();
        stringBuffer = new byte[ page.length ][];

        for( i = 0; i < page.length; i++ )
        {
            // The 9 extra bytes hold the four fixed bytes after the text, up to four page digits
            // and one closing byte. A label therefore has room for page numbers of at most four
            // digits.
            stringBuffer[ i ] = new byte[ page[ i ].textLength + 9 ];

            System.arraycopy( page[i].text, 0, 
                                stringBuffer[i], 0, page[i].textLength );
            
            stringBuffer[i][ page[i].textLength ] = (byte)0xE1;
            stringBuffer[i][ page[i].textLength + 1 ] = (byte)0xE0;
            stringBuffer[i][ page[i].textLength + 2 ] = (byte)0xD7;
            stringBuffer[i][ page[i].textLength + 3 ] = (byte)0x32;
            
            // The entry's byte position becomes a 1-based page. For example, pos 850 with pageSize
            // 423 gives 850 / 423 + 1 = 3.
            pageNumber = toDigits( page[i].pos / store.pageSize + 1 );
            
            System.arraycopy( pageNumber, 0, 
                    stringBuffer[i], page[i].textLength + 4, pageNumber.length );
            
            // The closing byte goes right after the digits. With textLength 10 and a two-digit
            // page in a 19-byte label, the digits fill 14 to 15, the closer sits at 16, and 17 to
            // 18 are padded.
            stringBuffer[i][ page[i].textLength + 3 + pageNumber.length + 1 ] = (byte)0xD8;
            
            // pad the rest of the label with blanks
            for( j = (byte)( page[i].textLength + 3 + pageNumber.length + 2 );
                 j <= stringBuffer[i].length - 1; j++ )
                stringBuffer[i][j] = (byte)0xE0;
        }
        
        listScreen.labels = stringBuffer;
        listScreen.showMenu( (byte)1 );
        
        Display.getDisplay( midlet ).setCurrent( listScreen );
    }
    
    /**
     * Renders the store's current page into the page area and shows it as the navigation screen.
     */
    private void showCurrentPage()
    {
        renderer.rightToLeft = true;
        renderer.background = WHITE;
        renderer.width = (short)( screenWidth - 13 );
        // Height is the screen minus the header band, the same area the constructor used to size
        // pages, so a full page fits the image.
        renderer.height = (short)( screenHeight - 
                ( pageScreen.headerHeight + pageScreen.rowHeight + 2 ) );
        
        renderer.drawText( store.buffer, store.pageLength );
        
        // State must be PAGE before showScreen so that it takes the branch that adds the
        // page-number tab and title.
        state = PAGE;
        showScreen( renderer.buffer );
    }
    
    /**
     * The list is rebuilt from the store after removal, so the menu labels never show the deleted
     * entry.
     */
    final void deleteEntry( byte index )
    {
        store.removeEntry( index );
        showList();
    }

    final void openPage( int pageNumber )
    {
        // Accepts 1 to totalLength / pageSize + 1. With totalLength 1000 and pageSize 423 that is
        // 1 to 3; 0, which Go sends for empty input, is refused here.
        if( pageNumber < 1 || pageNumber> (store.loader.totalLength / 
                          store.pageSize + 1 ) )
        {
            state = WRONGPAGE;
            showNotice();
        }
        else
        {
            // A number that passes the bound can still fail in goToPage, and that failure shows
            // the same WRONGPAGE notice.
            store.goToPage( (short)pageNumber );
            if( store.status != SUCCESS )
            {
                state = WRONGPAGE;
                showNotice();
            }
            else showCurrentPage();
        }
    }
    
    final void openItem( byte index )
    {
       int pageNumber = 0;
       
       // The entry's byte position is turned into a 1-based page the same way as in showList.
       pageNumber = store.getEntries()[ index ].pos / store.pageSize + 1; 
       store.goToPage( (short)pageNumber );
        
       if( store.status != SUCCESS )
       {
            // WRONGITEM (12) has no case of its own in showNotice, so the notice shows the digits
            // of 12.
            state = WRONGITEM;
            showNotice();
       }
       else showCurrentPage();
    }
    
    final void destroy()
    {
        // Caches are released while store is still set, since releaseStore checks for null and
        // close is then called on the same object.
        releaseStore();
        store.close();       
        store = null;
        renderer = null;
        listScreen = null;
        pageScreen = null;
    }
    
    final void quit()
    {
        // destroyApp runs before the midlet reference is dropped, because it is called through
        // that reference.
        midlet.destroyApp( true );
        midlet = null;
    }
    
    /**
     * Reads one text block out of a.png. index must be 3 to 7: size[index - 3] is the
     * byte offset to skip and size[index + 2] the length to read. For example, index 3 skips
     * 1436 bytes and reads 188. Any exception leaves the screen unchanged.
     */
    final void showTextBlock( byte index )
    {
        byte text[];
        InputStream stream;
        int i = 0;
        // first five entries are offsets into a.png, the last five the lengths
        short size[] = { 1436, 1624, 1894, 2204, 2549, 188, 270, 310, 345, 325 };
        
        try
        {
            stream = this.getClass().getResourceAsStream( "a.png" );
            BookReader.skipFully( stream, size[ index - 3 ] );
            text = new byte[ size[ index + 2 ] ];
            BookReader.readFully( stream, text, 0, size[ index + 2 ] );
            stream.close();
        }
        catch( Exception e )
        { return; }
        
        // Each text block is drawn into an area two renderer rows plus 2 pixels tall and as wide
        // as the page area.
        renderer.height = (short)( ( renderer.rowHeight * 2 ) + 2 );
        renderer.width = (short)( screenWidth - 13 );
        renderer.rightToLeft = true;
        renderer.background =  WHITE; 
        
        switch( index )
        {
            case 3://Page count
                // The page count needs the loaded text length, so the store is opened again if no
                // loader exists or it reports zero length.
                if( store.loader == null || store.loader.totalLength == 0 )
                    store.open();
                
                if( store.status != SUCCESS )
                {
                    state = store.status;
                    showNotice();
                    return;
                }

                // Page count is totalLength divided by pageSize, rounded up. For example, 1000 /
                // 423 = 2 with 154 left over gives 3.
                i = store.loader.totalLength / store.pageSize;
                
                if( store.loader.totalLength % store.pageSize != 0 ) i++;
                
                byte countBytes[] = toDigits( i );
                
                // The digits overwrite the text's final 10 bytes from their start. Drawing stops
                // after the digits, so the rest of those 10 bytes never appears; for index 3, the
                // 188-byte block gets its digits from 178.
                System.arraycopy( countBytes, 0, text, 
                        text.length - 10, countBytes.length );
                
                state = PAGECOUNTPAGE;
                
                renderer.drawTextRange( text, (short)0,
                    (short)(text.length - 10 + countBytes.length) );
                break;

            default:
                // Index 5 gives state 5, shown as COVERPAGE; index 4, 6 or 7 gives 6, shown as
                // MESSAGEPAGE through showScreen's state - 1 mapping.
                state = (byte)( index == 5 ? 5 : 6 );
                renderer.drawTextRange( text, (short)0, (short)text.length );
        }
        
        showScreen( renderer.buffer );
    }
    
    /**
     * Turns a store status or error code held in state into a message image, then shows it on the
     * page canvas as a notice.
     */
    private void showNotice()
    {
        byte noticeMessages[][] = 
        {
            { (byte)0x48, (byte)0x77, (byte)0x71, (byte)0x21,
              (byte)0xE0, (byte)0x4B, (byte)0x6B, (byte)0x67,
              (byte)0xE0, (byte)0x3D, (byte)0x42, (byte)0x6A,
              (byte)0x2B, (byte)0xE0, (byte)0x50, (byte)0x58,
              (byte)0x26, (byte)0x2D, (byte)0x2B, (byte)0xD2 },
            
            { (byte)0x4F, (byte)0x61, (byte)0x53, (byte)0x4E,
              (byte)0x18, (byte)0x21, (byte)0xE0, (byte)0x26,
              (byte)0x51, (byte)0x69, (byte)0xE0, (byte)0x4C,
              (byte)0x6D, (byte)0x53, (byte)0x27, (byte)0xE0,
              (byte)0x3E, (byte)0x21, (byte)0xE0, (byte)0x3F,
              (byte)0x53, (byte)0x51, (byte)0x53, (byte)0x3C,
              (byte)0xE0, (byte)0x2D, (byte)0x46, (byte)0x7E,
              (byte)0x58, (byte)0xD2, (byte)0xE1, (byte)0xE0,
              (byte)0x3E, (byte)0x53, (byte)0xE0, (byte)0x0E,
              (byte)0x2D, (byte)0x2E, (byte)0x3D, (byte)0x17,
              (byte)0xE0, (byte)0x4F, (byte)0x6A, (byte)0x4A,
              (byte)0x78, (byte)0x7E, (byte)0x56, (byte)0xE0,
              (byte)0x3E, (byte)0x5A, (byte)0x26, (byte)0x17,
              (byte)0xE0, (byte)0x47, (byte)0x7C, (byte)0x53,
              (byte)0xE0, (byte)0x0C, (byte)0xE0, (byte)0x4E,
              (byte)0x61, (byte)0x77, (byte)0x53, (byte)0xE0,
              (byte)0x50, (byte)0x62, (byte)0x5A, (byte)0x26,
              (byte)0x29, (byte)0xE0, (byte)0x45, (byte)0x6A,
              (byte)0x2B, (byte)0xE0, (byte)0x2D, (byte)0x26,
              (byte)0xE0, (byte)0x42, (byte)0x1A, (byte)0x56,
              (byte)0xE0, (byte)0x26, (byte)0x2D, (byte)0x26,
              (byte)0x52, (byte)0x21, (byte)0xE0, (byte)0x45,
              (byte)0x58, (byte)0x4F, (byte)0x53, (byte)0x29,
              (byte)0xE0, (byte)0x3D, (byte)0xE0, (byte)0x4F,
              (byte)0x71, (byte)0x75, (byte)0x6A, (byte)0x4E,
              (byte)0x53, (byte)0x29, (byte)0xE0, (byte)0x4F,
              (byte)0x77, (byte)0x7E, (byte)0x58, (byte)0xE0,
              (byte)0x40, (byte)0x5A, (byte)0xE0, (byte)0x0C,
              (byte)0xE0, (byte)0x3E, (byte)0x5A, (byte)0x26,
              (byte)0x17, (byte)0xE0, (byte)0x4F, (byte)0x53,
              (byte)0xE0, (byte)0x26, (byte)0x2D, (byte)0x46,
              (byte)0x53, (byte)0x3A, (byte)0xE0, (byte)0x50,
              (byte)0x7C, (byte)0x53, (byte)0x51, (byte)0x7E,
              (byte)0x58, (byte)0xD2, 
              
              (byte)0xE1, (byte)0xF3, (byte)0x9D, (byte)0x91,
              (byte)0x93, (byte)0xE1, (byte)0xD2, (byte)0xE1,
              (byte)0x9F, (byte)0x8D, (byte)0x9F, (byte)0x92,
              (byte)0x9F, (byte)0x9A, (byte)0x86, (byte)0x9F,
              (byte)0x8E, (byte)0xE1, (byte)0xC0, (byte)0xE1,
              (byte)0x9D, (byte)0x91, (byte)0x92, (byte)0x8C,
              (byte)0x9F, (byte)0x9D, (byte)0x8C, (byte)0xF3,
              (byte)0xE1, (byte)0x3E, (byte)0x5A, (byte)0x26,
                                     (byte)0x17, (byte)0xE0,
              (byte)0x40, (byte)0x1A, (byte)0x7E, (byte)0x21,
              (byte)0xE0, (byte)0x4F, (byte)0x71, (byte)0x75,
              (byte)0x6A, (byte)0x4E, (byte)0x53, (byte)0x29,
              (byte)0xE0, (byte)0x2B, (byte)0x51, (byte)0x7A,
              (byte)0x5A, (byte)0xE0, (byte)0x0C, (byte)0xE0,
              (byte)0x3E, (byte)0x21, (byte)0xE0, (byte)0x46,
              (byte)0x53, (byte)0x51, (byte)0x56, (byte)0xE0,
              (byte)0x47, (byte)0x5A, (byte)0x4C, (byte)0x56,
              (byte)0xE0, (byte)0x4F, (byte)0x5A, (byte)0x26,
              (byte)0x42, (byte)0x18, (byte)0x21, (byte)0xE0,
              (byte)0x50, (byte)0x7C, (byte)0x53, (byte)0x51,
              (byte)0x7E, (byte)0x58, (byte)0xD2 },
            
            { (byte)0x4E, (byte)0x61, (byte)0x77, (byte)0x53,
              (byte)0xE0, (byte)0x50, (byte)0x5A, (byte)0x3B,
              (byte)0xE0, (byte)0x26, (byte)0x4A, (byte)0x5B,
              (byte)0x26, (byte)0x2D, (byte)0xE0, (byte)0x2D,
              (byte)0x26, (byte)0xE0, (byte)0x4F, (byte)0x6F,
              (byte)0x58, (byte)0x2B, (byte)0x26, (byte)0xE0,
              (byte)0x50, (byte)0x75, (byte)0x54, (byte)0xE0,
              (byte)0x50, (byte)0x7C, (byte)0x53, (byte)0x51,
              (byte)0x7E, (byte)0x58, (byte)0xD2 },
            
            { (byte)0x47, (byte)0x7C, (byte)0x53, (byte)0xE0,
              (byte)0x4F, (byte)0x22, (byte)0xE0, (byte)0x40,
              (byte)0x6A, (byte)0x26, (byte)0x50, (byte)0x7E,
              (byte)0x58, (byte)0xE0, (byte)0x44, (byte)0x58,
              (byte)0x26, (byte)0x4C, (byte)0x6E, (byte)0x5A,
              (byte)0xE0, (byte)0xFF, (byte)0xFF, (byte)0x00,
              (byte)0xE0, (byte)0xDE, (byte)0xE1, (byte)0x48,
              (byte)0x77, (byte)0x71, (byte)0x21, (byte)0xE0,
              (byte)0x4F, (byte)0x1A, (byte)0x68, (byte)0xDE,
              (byte)0xE1, (byte)0xE0, (byte)0x2B, (byte)0x26,
              (byte)0x47, (byte)0x6D, (byte)0x21, (byte)0xE0,
              (byte)0x3E, (byte)0x53, (byte)0x47, (byte)0x7E,
              (byte)0x58, (byte)0xD2 },
            
            { (byte)0x48, (byte)0x77, (byte)0x71, (byte)0x21,
              (byte)0xE0, (byte)0x4F, (byte)0x6A, (byte)0x2D,
              (byte)0x2B, (byte)0xE0, (byte)0x50, (byte)0x62,
              (byte)0x5A, (byte)0xE0, (byte)0x3D, (byte)0x42,
              (byte)0x6A, (byte)0x2B, (byte)0xE0, (byte)0x50,
              (byte)0x58, (byte)0x26, (byte)0x2D, (byte)0x2B,
              (byte)0xD2 }
        };
        
        // Notices use the same two-row area as the text blocks in showTextBlock.
        renderer.height = (short)( ( renderer.rowHeight * 2 ) + 2 );
        renderer.width = (short)( screenWidth - 13 );
        renderer.rightToLeft = true;
        renderer.background =  WHITE; 
        
        // Status codes 1, 3 and 5 share message 2, 4 gets message 1, KEYERROR gets 3, 10 gets 0
        // and WRONGPAGE gets 4. Each case replaces state with NOTICE or LONGNOTICE, so showScreen
        // opens ABOUTPAGE or NOTICEPAGE.
        switch( state )
        {
            case 1:
            case 3:
            case 5:
                state = NOTICE;
                renderer.drawTextRange( noticeMessages[2], 
                                        (short)0, (short)noticeMessages[2].length );
                break;

            case 4:
                state = LONGNOTICE;
                renderer.drawTextRange( noticeMessages[1], 
                                        (short)0, (short)noticeMessages[1].length );
                break;

            case KEYERROR:
                state = NOTICE;
                renderer.drawTextRange( noticeMessages[3], 
                                        (short)0, (short)noticeMessages[3].length );
                break;
                
            case 10:
                state = NOTICE;
                renderer.drawTextRange( noticeMessages[0], 
                                        (short)0, (short)noticeMessages[0].length );
                break;
                
            case WRONGPAGE:
                state = NOTICE;
                renderer.drawTextRange( noticeMessages[4], 
                                        (short)0, (short)noticeMessages[4].length );
                break;
            
            default:
                // unknown codes are shown as a number
                byte errorBytes[] = toDigits( state );
                
                renderer.drawTextRange( errorBytes, 
                                        (short)0, (short)errorBytes.length );
                state = NOTICE;
                break;
        }
        
        showScreen( renderer.buffer );
    }
    
    // Splits a number into glyph codes (digit - 1), least significant digit first.
    private byte[] toDigits( int value )
    {
        // Example: 123 stores 2 and then 1 inside the loop, then 0 for the last digit, giving {2,
        // 1, 0}. A digit 0 becomes -1, and a value below 10 yields a single byte.
        byte counter = 0;
        
        while( value > 9 )
        {
            // strBuf has 10 bytes, enough for the 10 digits of the largest positive int.
            strBuf[ counter++ ] = (byte)( ( value % 10 ) - 1 );
            value /= 10;
        }
        
        strBuf[ counter ] = (byte)( value - 1 );
        
        // The digits are copied out of the shared strBuf, so a later call does not change an array
        // already returned.
        byte realDigits[] = new byte[ counter + 1 ];
        
        System.arraycopy( strBuf, 0, realDigits, 0, counter + 1 );
        
        return realDigits;
    }
    
    private void releaseStore()
    {
        if( store != null )
            store.releaseCaches();
    }

    /**
     * Screen states. showNotice and advance also compare state with store status codes and with
     * NEXT and PREV, so these values are shared across different readers.
     */
    final static byte    MENU = 0;
    final static byte    PAGE = 1;
    final static byte   LONGNOTICE = 2;
    final static byte   NOTICE = 4;
    final static byte   PAGECOUNTPAGE = 6;
    final static byte   KEYERROR = 7;
    final static byte   WRONGPAGE = 11;
    final static byte   WRONGITEM = 12;
    
    /**
     * Requests read only by advance; callers set one just before calling it.
     */
    final static byte    NEXT = 1;
    final static byte    PREV = 2;
     
    final static byte    NAVIGATIONPAGE = 0;
    
    /**
     * Store status value that means the last operation worked; any other value is treated as an
     * error code.
     */
    final static byte   SUCCESS = 0;
    
    final static int    WHITE = 0x00FFFFFF;
    
    PageNavigator store;
    NameForm nameForm;
    /**
     * Scratch space for toDigits, reused on every call.
     */
    byte     strBuf[] = new byte[ 10 ];
    /**
     * Set by showTitle during construction; showScreen puts it in the navigation header.
     */
    Image    titleImage = null;
    
    /**
     * RGB palette with a zero top byte, indexed by PageCanvas's color constants. For example, SKY1
     * (12) selects 0x00DAE1F6 and SKY2 (13) selects 0x00B7C4ED.
     */
    int pc[] = 
    {
        /*  0  */0x00000000,
        /*  1  */0x00FFFFFF,
        /*  2  */0x00CFCFFF,
        /*  3  */0x00A7C1DF,
        /*  4  */0x00CB29BB,
        /*  5  */0x00FFFF88,
        /*  6  */0x00CCFFBF,
        /*  7  */0x0083A683,
        /*  8  */0x00F3F3B7,
        /*  9  */0x00AFAF09,
        /* 10  */0x00F200B6,
        /* 11  */0x00A23687,
        /* 12  */0x00DAE1F6,
        /* 13  */0x00B7C4ED,
        /* 14  */0x00FFCCFF,
        /* 15  */0x00991799,
        /* 16  */0x00BBBBBB
    };
}
