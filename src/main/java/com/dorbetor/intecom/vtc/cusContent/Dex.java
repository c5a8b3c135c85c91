/*
 * Pairs an entry name with its hash string, one for each dex entry Function finds in the APK.
 */
package com.dorbetor.intecom.vtc.cusContent;

public class Dex {
    public String Name;
    public String hashDex;
    public Dex(String _Name, String _hashDex){
        this.Name = _Name;
        this.hashDex = _hashDex;
    }
    public String getHashDex(){
        return this.hashDex;
    }
    public String getName(){return this.Name;}
}
