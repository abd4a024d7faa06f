package net.valvaren.philips.hue.groups;

import java.util.ArrayList;
import java.util.Iterator;

import net.valvaren.lib.android.log.SupportLogger;
import net.valvaren.philips.hue.base.PhCommandsBase;
import net.valvaren.philips.hue.base.PhaException;
import net.valvaren.philips.hue.common.types.HueGroup;
import net.valvaren.rest.RestClientInterface;
import net.valvaren.rest.RestEasyApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HueGroupsCommands extends PhCommandsBase
{
    private static final String TAG = HueGroupsCommands.class.getSimpleName();

    /**
     * Host, port and username are put into every URL exactly as given, with no escaping.
     */
    protected String mAddress;
    protected String mPort;
    protected String mUsername;

    /**
     * Package-private, so code in this package can replace the RestEasyApi client that the
     * constructor sets.
     */
    RestClientInterface mRest;

    public HueGroupsCommands( String bridgeAddress, String port, String username )
    {
        this.mAddress = bridgeAddress;
        this.mPort = port;
        this.mUsername = username;

        this.mRest = new RestEasyApi();
    }

    /**
     * Fetches one group with GET groups/{group} and fills a new HueGroup from the JSON reply. The
     * index then comes from the argument, set after fromJSON. Any failure is logged and thrown as
     * a PhaException.
     */
    HueGroup getGroupAttributes( int group ) throws PhaException
    {
        HueGroup result = new HueGroup();

        String address = String.format( "http://%s:%s/api/%s/groups/%d", this.mAddress, this.mPort, this.mUsername,
                group );

        try
        {
            String text = this.mRest.get( address );
            result.fromJSON( new JSONObject( text ) );
            result.setIndex( group );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }

        return result;
    }

    /**
     * Works in two stages: getAllGroups fetches the ids, then getGroupAttributes makes one GET per
     * id. A group whose fetch or id parse fails is logged and left out. For example, with ids 1, 2
     * and 3 and a failure on 2, the list holds two groups. Only a failure of the id listing itself
     * is thrown. An empty or null id array gives an empty list.
     */
    public ArrayList<HueGroup> getFullGroupsInfo() throws PhaException
    {
        ArrayList<HueGroup> groups;

        try
        {
            String[] groupsArray = getAllGroups();

            if ( groupsArray == null || groupsArray.length == 0 )
            {
                groups = new ArrayList<HueGroup>();
            }
            else
            {
                // Capacity is the id count, but the list can end up shorter when fetches fail.
                groups = new ArrayList<HueGroup>( groupsArray.length );
                for ( int i = 0; i < groupsArray.length; i++ )
                {
                    try
                    {
                        // Keys are parsed as decimal ints; a non-numeric key throws
                        // NumberFormatException, which the catch below logs before skipping that
                        // key.
                        HueGroup group = getGroupAttributes( Integer.parseInt( groupsArray[ i ] ));
                        groups.add( group );
                    }
                    catch( Exception e )
                    {
                        SupportLogger.w( TAG, e );
                    }
                }
            }
        }
        catch( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }

        return groups;
    }

    /**
     * Returns the keys of the JSON object from GET groups as group ids and ignores the values. An
     * empty object {} gives a zero-length array, and a null reply throws a PhaException.
     */
    public String[] getAllGroups() throws PhaException
    {
        String address = String.format( "http://%s:%s/api/%s/groups", this.mAddress, this.mPort, this.mUsername );

        try
        {
            String response = this.mRest.get( address );
            if ( response == null )
            {
                throw new PhaException( "Response is null!" );
            }

            JSONObject jObject = new JSONObject( response );
            // The array is sized from length() before iteration, so the iterator.remove() calls
            // below, which empty this local object, do not affect the count.
            String[] result = new String[ jObject.length() ];

            int count = 0;
            // Ids come out in the JSONObject's key iteration order, not sorted numerically.
            Iterator iterator = jObject.keys();
            while ( iterator.hasNext() )
            {
                String pair = (String) iterator.next();
                result[ count++ ] = pair;
                iterator.remove();
            }

            return result;
        }
        catch( Exception e)
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Reads the new group's number from a create reply. For example,
     * [{"success":{"id":"/groups/3"}}] gives 3: the first array element must hold success, the
     * /groups/ prefix is removed and the rest is parsed. An id without that prefix, such as "3",
     * is left as it is by replace and still parses. Nothing is logged here; createGroup logs.
     */
    int getCreatedGroupIndex( String response ) throws PhaException
    {
        try
        {
            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            if ( !json.has( "success" ))
            {
                // The message carries the first element's JSON, so the bridge's error text reaches
                // the caller.
                throw new PhaException( "Error creating group! - " + json.toString() );
            }

            String groupString = json.getJSONObject( "success" ).getString( "id" ).replace( "/groups/", "" );
            return Integer.parseInt( groupString );
        }
        catch ( Exception e )
        {
            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Posts the group's toJSONForCreate body and checks the reply. It then writes the
     * bridge-assigned number into the same HueGroup and returns it, so the caller's object is
     * changed in place. If the index cannot be read, the throw leaves the group's index as it was.
     */
    public HueGroup createGroup( HueGroup group ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups", this.mAddress, this.mPort, this.mUsername );
            String body = group.toJSONForCreate().toString();

            String response = this.mRest.post( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            // The whole reply array is checked here, while the setters below check only its first
            // element.
            checkResponseForError( response );

            group.setIndex( getCreatedGroupIndex( response ));
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }

        return group;
    }

    /**
     * Takes the id as a string and sends DELETE groups/{id}. The whole reply goes to
     * checkResponseForError, and nothing is returned on success.
     */
    public void deleteGroup( String id ) throws PhaException
    {
        try
        {
            String address = String
                    .format( "http://%s:%s/api/%s/groups/%s", this.mAddress, this.mPort, this.mUsername, id );

            String response = this.mRest.delete( address );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            checkResponseForError( response );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    public void setGroupName( int group, String name ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d", this.mAddress, this.mPort, this.mUsername,
                    group );
            // JSONObject.quote adds the surrounding quotes and escapes the name, so a name
            // containing quotes or backslashes still gives valid JSON.
            String body = String.format( "{\"name\":%s}", JSONObject.quote( name ) );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            // Only the first element of the reply array is checked; an empty array makes
            // getJSONObject(0) throw, and that exception is wrapped as a PhaException.
            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Replaces the group's member lights with PUT groups/{group}, the group resource itself rather
     * than its action. Each bulb id goes into the lights array as a string.
     */
    public void setGroupLights( int group, String[] bulbs ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d", this.mAddress, this.mPort, this.mUsername,
                    group );

            JSONObject jsonBody = new JSONObject();
            JSONArray lights = new JSONArray();
            try
            {
                // A null bulbs array throws NullPointerException here; the outer catch wraps it,
                // not the JSONException catch.
                for ( String bulb : bulbs )
                {
                    lights.put( bulb );
                }

                jsonBody.put( "lights", lights );
            }
            catch ( JSONException ignored )
            {
                // a failed put leaves the body without the lights list
            }

            String body = jsonBody.toString();

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Sets only the on state, through groups/{group}/action, the resource that all remaining
     * setters write to.
     */
    public void setGroupOn( int group, boolean isOn ) throws PhaException
    {
        try
        {
            String address = String
                    .format( "http://%s:%s/api/%s/groups/%d/action", this.mAddress, this.mPort, this.mUsername, group );
            String body = String.format( "{\"on\":%s}", isOn ? "true" : "false" );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * The on flag is derived from brightness: 0 sends on false with bri 0, 128 sends on true with
     * bri 128, and a negative value also sends on false. The value is not range-checked here and
     * goes to the bridge as given.
     */
    public void setGroupBrightness( int group, int brightness ) throws PhaException
    {
        try
        {
            String address = String
                    .format( "http://%s:%s/api/%s/groups/%s/action", this.mAddress, this.mPort, this.mUsername, group );
            String body = String.format( "{\"on\":%s, \"bri\":%d}", brightness > 0 ? "true" : "false", brightness);

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Always sends on true with the colour temperature, so setting ct also switches the group on.
     * ct is passed unchecked.
     */
    public void setGroupColorTemperature( int group, int ct ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d/action", this.mAddress, this.mPort,
                    this.mUsername, group );
            String body = String.format( "{\"on\":%s, \"ct\":%d}", "true", ct );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Like the colour temperature setter, this always sends on true and passes hue and sat
     * unchecked.
     */
    public void setGroupHueSat( int group, int hue, int sat ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d/action", this.mAddress, this.mPort,
                    this.mUsername, group );
            String body = String.format( "{\"on\":%s, \"hue\":%d, \"sat\":%d}", "true", hue, sat );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Unlike setGroupBrightness, on comes from the argument, so on false with a positive
     * brightness sends both values exactly as given.
     */
    public void setGroupOnBrightnessHueSat( int group, boolean on, int brightness, int hue, int sat ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d/action", this.mAddress, this.mPort,
                    this.mUsername, group );
            String body = String.format( "{\"on\":%s, \"bri\":%d, \"hue\":%d, \"sat\":%d}",
                    on ? "true" : "false", brightness, hue, sat );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }

    /**
     * Sends explicit on, brightness and colour temperature in one action request. on is not
     * derived from brightness, and none of the values is range-checked.
     */
    public void setGroupOnBrightnessColorTemperature( int group, boolean on, int brightness, int ct ) throws PhaException
    {
        try
        {
            String address = String.format( "http://%s:%s/api/%s/groups/%d/action", this.mAddress, this.mPort,
                    this.mUsername, group );
            String body = String.format( "{\"on\":%s, \"bri\":%d, \"ct\":%d}",
                    on ? "true" : "false", brightness, ct );

            String response = this.mRest.put( address, body );
            if ( response == null )
            {
                throw new PhaException( "Bridge response is null!" );
            }

            JSONObject json = new JSONArray( response ).getJSONObject( 0 );
            checkResponseForError( json.toString() );
        }
        catch ( Exception e )
        {
            SupportLogger.w( TAG, e );

            if ( e instanceof PhaException )
            {
                throw (PhaException) e;
            }

            throw new PhaException( e );
        }
    }
}
