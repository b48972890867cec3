package com.belbeno.windows.wmi;

import jcifs.dcerpc.DcerpcHandle;

/**
 * An asset with the svcctl pipe that the caller opened to it. The caller owns the pipe, with its
 * credentials, and closes it; every job on this connection shares it.
 */
public class AssetConnection
{
    private final WindowsAsset m_windowsAsset;
    private final DcerpcHandle m_assetPipe;

    public AssetConnection(WindowsAsset windowsAsset, DcerpcHandle assetPipe)
    {
        m_windowsAsset = windowsAsset;
        m_assetPipe = assetPipe;
    }

    public WindowsAsset getWindowsAsset()
    {
        return m_windowsAsset;
    }

    public DcerpcHandle getAssetPipe()
    {
        return m_assetPipe;
    }
}
